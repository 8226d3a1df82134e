package com.wm.monitor.db;

import com.wm.monitor.util.MonitorDbUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the process definitions of the audit database. A model version of "-1" (or -1) stands for
 * any version, a deploy version of -1 for the highest deployment.
 */
public class ProcessAccess {

	/**
	 * The latest deployment of each model version of the given type; a null or -1 criterion
	 * matches every row. maxRows > 0 caps the result.
	 */
	public BasicList getModelDefinitions(String processKey, String modelVersion, String processLabel,
			int deployVersion, int enabled, byte type, Locale locale, int maxRows) throws SQLException {
		StringBuilder sql = new StringBuilder("SELECT d.*, d.DEPLOYMENTTIME AS DEPLOYMENTTIMESTAMP "
				+ "FROM WMPROCESSDEFINITION d WHERE d.TYPE = ? AND d.DEPLOYMENTVERSION = "
				+ "(SELECT MAX(m.DEPLOYMENTVERSION) FROM WMPROCESSDEFINITION m "
				+ "WHERE m.PROCESSKEY = d.PROCESSKEY AND m.MODELVERSION = d.MODELVERSION)");
		List<Object> params = new ArrayList<Object>();
		params.add(Integer.valueOf(type));
		criterion(sql, params, "d.PROCESSKEY", processKey);
		criterion(sql, params, "d.MODELVERSION", modelVersion);
		criterion(sql, params, "d.PROCESSLABEL", processLabel);
		criterion(sql, params, "d.DEPLOYMENTVERSION", deployVersion == -1 ? null : Integer.valueOf(deployVersion));
		criterion(sql, params, "d.ENABLED", enabled == -1 ? null : Integer.valueOf(enabled));
		sql.append(" ORDER BY d.PROCESSKEY, d.MODELVERSION");
		if (maxRows > 0)
			sql.append(" LIMIT ").append(maxRows);
		return DbUtil.query(MonitorDbUtil.getISDataSource(), sql.toString(), params.toArray());
	}

	public BasicList getStepsInProcess(String processKey, int modelVersion, int deployVersion) throws SQLException {
		return getStepsInProcess(processKey, String.valueOf(modelVersion), deployVersion);
	}

	/** The step definitions of one deployment, by step id. */
	public BasicList getStepsInProcess(String processKey, String modelVersion, int deployVersion)
			throws SQLException {
		return ofDeployment("WMSTEPDEFINITION", "STEPID", processKey, modelVersion, deployVersion);
	}

	/** The custom data fields of one deployment. */
	public BasicList getCustomData(String processKey, String modelVersion, int deployVersion) throws SQLException {
		return ofDeployment("WMCUSTOMDATADEFINITION", "DOCUMENTNAME, FIELDNAME", processKey, modelVersion,
				deployVersion);
	}

	private static BasicList ofDeployment(String table, String order, String processKey, String modelVersion,
			int deployVersion) throws SQLException {
		String sql = "SELECT * FROM " + table + " WHERE PROCESSKEY = ? AND (? = '-1' OR MODELVERSION = ?) "
				+ "AND DEPLOYMENTVERSION = CASE WHEN ? = -1 THEN (SELECT MAX(DEPLOYMENTVERSION) "
				+ "FROM WMPROCESSDEFINITION WHERE PROCESSKEY = ? AND (? = '-1' OR MODELVERSION = ?)) ELSE ? END "
				+ "ORDER BY " + order;
		Integer deploy = Integer.valueOf(deployVersion);
		return DbUtil.query(MonitorDbUtil.getISDataSource(), sql, processKey, modelVersion, modelVersion, deploy,
				processKey, modelVersion, modelVersion, deploy);
	}

	private static void criterion(StringBuilder sql, List<Object> params, String column, Object value) {
		if (value != null) {
			sql.append(" AND ").append(column).append(" = ?");
			params.add(value);
		}
	}
}
