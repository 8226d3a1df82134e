package com.wm.monitor.app;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.common.util.PkgUtil;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;
import com.wm.monitor.db.ISDataSource;
import com.wm.monitor.util.MonitorDbUtil;
import com.wm.util.Table;
import com.wm.util.Values;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Archives (copies to the Archive database, then deletes) or deletes the audit data older than a
 * cut-off, in batches of one transaction each. Each run is a WMARCHIVESTATUS row of the audit
 * database; a failed run also writes a WMARCHIVEERRORLOG row naming its operation.
 */
public class Archive {

	/** The rows that go with an archived or deleted process instance. */
	private static final String[] INSTANCE_TABLES = { "WMPROCESSSTEP", "WMPROCESSERROR", "WMPROCESSACTIVITYLOG",
			"WMPROCESSCONTROL", "WMPROCESSCUSTOMDATA", "WMPROCESSALERT" };

	private static final String LATEST = " ORDER BY STARTTIME DESC, ID DESC";

	public static String processArchive(String todate, String days, String action, String status, String batchSize,
			String[] modelId, Locale loc) throws MonitorException {
		List<Object> params = new ArrayList<Object>();
		String filter = statusFilter(status, params);
		if (modelId != null && modelId.length > 0) {
			Collections.addAll(params, (Object[]) modelId);
			filter += " AND PROCESSKEY" + in(modelId.length);
		}
		return run("processArchive", "PRA_PROCESS_RECENT", INSTANCE_TABLES, filter, params, todate, days, action,
				batchSize, loc, "119.306", "119.318");
	}

	public static String serviceArchive(String todate, String days, String action, String status, String batchSize,
			Locale loc) throws MonitorException {
		List<Object> params = new ArrayList<Object>();
		return run("serviceArchive", "WMSERVICE", null, statusFilter(status, params), params, todate, days, action,
				batchSize, loc, "119.310", "119.319");
	}

	public static String activationArchive(String todate, String days, String action, String status,
			String batchSize, Locale loc) throws MonitorException {
		List<Object> params = new ArrayList<Object>();
		return run("activationArchive", "WMACTIVATION", null, statusFilter(status, params), params, todate, days,
				action, batchSize, loc, "119.311", "119.320");
	}

	public static String documentArchive(String todate, String days, String action, String batchSize, Locale loc)
			throws MonitorException {
		return run("documentArchive", "WMDOCUMENT", null, "", new ArrayList<Object>(), todate, days, action,
				batchSize, loc, "119.314", "119.321");
	}

	public static String serverArchive(String todate, String days, String action, String batchSize, Locale loc)
			throws MonitorException {
		return run("serverArchive", "WMSERVERLOG", null, "", new ArrayList<Object>(), todate, days, action,
				batchSize, loc, "119.317", "119.322");
	}

	/** All runs, newest first. */
	public static Table getArchiveInfo() throws MonitorException {
		return DbUtil.toTable(query("SELECT OPERATION, ARCHIVEACTION, STATUS, STARTTIME, ENDTIME, ROWCOUNT "
				+ "FROM WMARCHIVESTATUS" + LATEST));
	}

	/** The newest run: STATUS, STARTTIME, OPERATION, ARCHIVEACTION. */
	public static BasicList getArchiveStatusInfo() throws MonitorException {
		return query("SELECT STATUS, STARTTIME, OPERATION, ARCHIVEACTION FROM WMARCHIVESTATUS" + LATEST + " LIMIT 1");
	}

	/** The error log, newest first: ERRORTIME, PROCEDURENAME, ERRORMESSAGE. */
	public static BasicList getArchiveErrorLog() throws MonitorException {
		return query("SELECT ERRORTIME, PROCEDURENAME, ERRORMESSAGE FROM WMARCHIVEERRORLOG ORDER BY ERRORTIME DESC, ID DESC");
	}

	/** Sets the newest EXECUTING run to ERROR and logs it for the pipeline's procedureName. */
	public static String updateArchiveStatus(IData pipe) throws MonitorException {
		String message = PkgUtil.msg(331);
		update("UPDATE WMARCHIVESTATUS SET STATUS = 'ERROR', ENDTIME = ? WHERE ID = "
				+ "(SELECT ID FROM WMARCHIVESTATUS WHERE STATUS = 'EXECUTING'" + LATEST + " LIMIT 1)", now());
		logError(ValuesEmulator.getString(pipe, "procedureName"), message);
		return message;
	}

	/** Stores each entry of the pipeline's parameters document in WMOPERATIONPARAMETER. */
	public static String updateOperationMgmtParameters(IData pipe) throws MonitorException {
		Values parameters = (Values) ValuesEmulator.get(pipe, "parameters");
		for (Map.Entry<String, Object> e : parameters.entrySet())
			update("INSERT INTO WMOPERATIONPARAMETER (PARAMNAME, PARAMVALUE) VALUES (?, ?) "
					+ "ON CONFLICT (PARAMNAME) DO UPDATE SET PARAMVALUE = EXCLUDED.PARAMVALUE", e.getKey(),
					e.getValue() == null ? null : e.getValue().toString());
		return PkgUtil.msg(326);
	}

	/**
	 * One run of an operation over a table: the rows older than the cut-off that match the filter,
	 * batchSize of them a transaction, with the rows of the child tables that have their INSTANCEID.
	 * Returns the label archived or deleted, or the failure message.
	 */
	private static String run(String operation, String table, String[] children, String filter, List<Object> params,
			String todate, String days, String action, String batchSize, Locale loc, String archived, String deleted)
			throws MonitorException {
		if (empty(todate) && empty(days))
			return PkgUtil.msg(2, "todate", loc);
		boolean copy = !"delete".equals(action);
		BasicList started = query("INSERT INTO WMARCHIVESTATUS (OPERATION, ARCHIVEACTION, STATUS, STARTTIME) "
				+ "VALUES (?, ?, 'EXECUTING', ?) RETURNING ID", operation, copy ? "archive" : "delete", now());
		started.next();
		long id = (Long) started.getRow()[0];
		long rows = 0;
		try (Connection audit = MonitorDbUtil.getISDataSource().getConnection();
				Connection archive = copy ? new ISDataSource("Archive").getConnection() : null) {
			params.add(0, empty(todate) ? System.currentTimeMillis() - Long.parseLong(days.trim()) * 86400000L
					: new SimpleDateFormat("yyyy-MM-dd").parse(todate.trim()).getTime());
			params.add(empty(batchSize) ? 1000 : Integer.parseInt(batchSize.trim()));
			String batch = "ctid IN (SELECT ctid FROM " + table + " WHERE AUDITTIMESTAMP < ?" + filter + " LIMIT ?)";
			audit.setAutoCommit(false);
			if (copy)
				archive.setAutoCommit(false);
			List<Object> ids = new ArrayList<Object>();
			int n;
			do {
				ids.clear();
				n = move(audit, archive, table, batch, params.toArray(), children == null ? null : ids);
				if (!ids.isEmpty())
					for (String child : children)
						move(audit, archive, child, "INSTANCEID" + in(ids.size()), ids.toArray(), null);
				if (copy)
					archive.commit();
				audit.commit();
				rows += n;
			} while (n > 0);
			finish(id, "COMPLETED", rows);
			return PkgUtil.lbl(copy ? archived : deleted);
		} catch (Exception e) {
			Debug.logError(301, 119, operation, e);
			finish(id, "ERROR", rows);
			logError(operation, e.toString());
			return PkgUtil.msg(301, e.toString(), loc);
		}
	}

	/**
	 * Deletes the rows of a table that match the where clause and inserts them into the same table
	 * of the archive connection when there is one (committed before the delete); adds their
	 * INSTANCEIDs to ids if given.
	 */
	private static int move(Connection audit, Connection archive, String table, String where, Object[] params,
			List<Object> ids) throws SQLException {
		BasicList bl = DbUtil.query(audit, "DELETE FROM " + table + " WHERE " + where + " RETURNING *", params);
		String insert = "INSERT INTO " + table + " (" + String.join(", ", bl.getFields()) + ") VALUES "
				+ DbUtil.marks(bl.getFields().length);
		while (bl.next()) {
			if (archive != null)
				DbUtil.update(archive, insert, bl.getRow());
			if (ids != null)
				ids.add(bl.getRow()[bl.getIndex("INSTANCEID")]);
		}
		return bl.getRowCount();
	}

	/** " AND STATUS IN (...)" for a comma list of codes, "" for none. */
	private static String statusFilter(String status, List<Object> params) {
		if (empty(status))
			return "";
		String[] codes = status.split(",");
		for (String code : codes)
			params.add(Integer.valueOf(code.trim()));
		return " AND STATUS" + in(codes.length);
	}

	/** " IN (?, ..., ?)" with n marks. */
	private static String in(int n) {
		return " IN " + DbUtil.marks(n);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().equals("");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static void finish(long id, String status, long rows) throws MonitorException {
		update("UPDATE WMARCHIVESTATUS SET STATUS = ?, ENDTIME = ?, ROWCOUNT = ? WHERE ID = ?", status, now(), rows, id);
	}

	private static void logError(String procedureName, String message) throws MonitorException {
		update("INSERT INTO WMARCHIVEERRORLOG (ERRORTIME, PROCEDURENAME, ERRORMESSAGE) VALUES (?, ?, ?)",
				System.currentTimeMillis(), procedureName, message);
	}

	private static BasicList query(String sql, Object... params) throws MonitorException {
		try {
			return DbUtil.query(MonitorDbUtil.getISDataSource(), sql, params);
		} catch (SQLException e) {
			Debug.logError(301, 119, e);
			throw new MonitorException(e);
		}
	}

	private static void update(String sql, Object... params) throws MonitorException {
		try {
			DbUtil.update(MonitorDbUtil.getISDataSource(), sql, params);
		} catch (SQLException e) {
			Debug.logError(301, 119, e);
			throw new MonitorException(e);
		}
	}
}
