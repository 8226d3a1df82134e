/*
 * Reads the steps, transitions and step id and label pairs of one model deployment from the audit
 * database. The three public methods differ only in the column list, table and sort order that
 * they pass to ofDeployment. ofDeployment builds one parameterized query, runs it and returns its
 * rows as a Table.
 */
package com.wm.monitor.app;

import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.db.DbUtil;
import com.wm.monitor.util.MonitorDbUtil;
import com.wm.util.Table;

import java.sql.SQLException;

/**
 * The steps, transitions and step names of one deployment of a model; a deploy version <= 0 stands
 * for the highest deployment of the key.
 */
public class ModelSteps {

	public static Table getModelSteps(String modelID, int deployVersion) throws MonitorException {
		return ofDeployment("*", "WMSTEPDEFINITION", "STEPID", modelID, deployVersion);
	}

	public static Table getModelTransitions(String modelID, int deployVersion) throws MonitorException {
		return ofDeployment("*", "WMSTEPTRANSITION", "FROMSTEPID, TOSTEPID", modelID, deployVersion);
	}

	public static Table getStepIDNames(String modelID, int deployVersion) throws MonitorException {
		return ofDeployment("STEPID, STEPLABEL", "WMSTEPDEFINITION", "STEPID", modelID, deployVersion);
	}

	private static Table ofDeployment(String columns, String table, String order, String processKey,
			int deployVersion) throws MonitorException {
		// The CASE picks the deployment in SQL. A deployVersion of 3 matches rows of deployment 3,
		// while 0 or -2 matches the largest DEPLOYMENTVERSION in WMPROCESSDEFINITION for the key.
		// A key with no definition makes the MAX null, so no row matches and the Table is empty.
		String sql = "SELECT " + columns + " FROM " + table + " WHERE PROCESSKEY = ? AND DEPLOYMENTVERSION = "
				+ "CASE WHEN ? > 0 THEN ? ELSE (SELECT MAX(DEPLOYMENTVERSION) FROM WMPROCESSDEFINITION "
				+ "WHERE PROCESSKEY = ?) END ORDER BY " + order;
		Integer deploy = Integer.valueOf(deployVersion);
		try {
			// The four marks are bound in this order: the key, the version twice (the CASE test
			// and its result), then the key again for the subquery.
			return DbUtil.toTable(DbUtil.query(MonitorDbUtil.getISDataSource(), sql, processKey, deploy, deploy,
					processKey));
		} catch (SQLException e) {
			Debug.logError(123, 119, processKey, e.toString());
			// The cause's toString becomes the exception message.
			throw new MonitorException(e);
		}
	}
}
