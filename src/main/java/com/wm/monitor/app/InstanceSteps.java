package com.wm.monitor.app;

import com.wm.app.b2b.server.Session;
import com.wm.data.IData;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.common.util.PkgUtil;
import com.wm.monitor.db.DbUtil;
import com.wm.monitor.util.MonitorDbUtil;
import com.wm.util.Table;
import com.wm.util.Values;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The audit rows of one step of a process instance: its status changes, activity log, control
 * actions, errors and custom data. A null step id matches every step, a step iteration below 1
 * every step iteration, a loop iteration below 0 every loop iteration. Tables are keyed by the
 * upper-case column names.
 */
public class InstanceSteps {

	public static Table getStepActivityLogs(String instanceId, int instanceIteration, String stepId,
			int stepIteration) throws MonitorException {
		return stepRows("WMPROCESSACTIVITYLOG", "LOGTIME", instanceId, instanceIteration, stepId, stepIteration, -1,
				null);
	}

	/** The locale is not used: the rows are returned as stored. */
	public static Table getStepControl(String instanceId, int instanceIteration, String stepId, int stepIteration,
			Locale locale) throws MonitorException {
		return stepRows("WMPROCESSCONTROL", "ACTIONTIME", instanceId, instanceIteration, stepId, stepIteration, -1,
				null);
	}

	public static Table getStepErrors(String instanceId, int instanceIteration, String stepId, int stepIteration)
			throws MonitorException {
		return stepRows("WMPROCESSERROR", "ERRORTIME", instanceId, instanceIteration, stepId, stepIteration, -1,
				null);
	}

	/** The locale is not used: the values are returned as stored. */
	public static Table getStepCustomData(String instanceId, int instanceIteration, String stepId,
			int stepIteration, int loopIteration, Locale locale) throws MonitorException {
		return stepRows("WMPROCESSCUSTOMDATA", "STEPITERATION, LOOPITERATION, DOCUMENTNAME, FIELDNAME", instanceId,
				instanceIteration, stepId, stepIteration, loopIteration, null);
	}

	/**
	 * The newest WMPROCESSSTEP row of the step iteration with that status, as a document keyed by
	 * column; an empty document when there is none. Locale, resubmitted and session are not used.
	 */
	public static IData getStepDetails(String instanceId, int instanceIteration, String stepId, int stepIteration,
			int status, Locale locale, boolean resubmitted, Session session) throws MonitorException {
		Table t = stepRows("WMPROCESSSTEP", "AUDITTIMESTAMP DESC", instanceId, instanceIteration, stepId,
				stepIteration, -1, Integer.valueOf(status));
		return t.getRowCount() > 0 ? t.getRow(0) : new Values();
	}

	private static Table stepRows(String table, String order, String instanceId, int instanceIteration,
			String stepId, int stepIteration, int loopIteration, Integer status) throws MonitorException {
		StringBuilder sql = new StringBuilder("SELECT * FROM " + table + " WHERE INSTANCEID = ? AND INSTANCEITERATION = ?");
		List<Object> params = new ArrayList<Object>();
		params.add(instanceId);
		params.add(Integer.valueOf(instanceIteration));
		if (stepId != null) {
			sql.append(" AND STEPID = ?");
			params.add(stepId);
		}
		if (stepIteration > 0) {
			sql.append(" AND STEPITERATION = ?");
			params.add(Integer.valueOf(stepIteration));
		}
		if (loopIteration >= 0) {
			sql.append(" AND LOOPITERATION = ?");
			params.add(Integer.valueOf(loopIteration));
		}
		if (status != null) {
			sql.append(" AND STATUS = ?");
			params.add(status);
		}
		sql.append(" ORDER BY ").append(order);
		try {
			return DbUtil.toTable(DbUtil.query(MonitorDbUtil.getISDataSource(), sql.toString(), params.toArray()));
		} catch (SQLException e) {
			Debug.logError(40, 119, table, instanceId, e.toString());
			throw new MonitorException(e, PkgUtil.msg(40, table, instanceId, e.toString()));
		}
	}
}
