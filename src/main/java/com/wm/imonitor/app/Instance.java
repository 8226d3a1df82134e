package com.wm.imonitor.app;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.common.util.PkgUtil;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;
import com.wm.monitor.db.ProcessAccess;
import com.wm.monitor.util.MonitorDbUtil;
import com.wm.util.Table;
import com.wm.util.Values;

import java.sql.SQLException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * Reads process instances and what they logged from the audit tables. Tables come keyed by the
 * upper-case column names; instance records by the keys of RECORD_KEYS plus statusDecode.
 */
public class Instance {

	/** An instance with the label and path of the highest deployment of its key and version. */
	private static final String RECORD_SQL = "SELECT r.INSTANCEID, r.INSTANCEITERATION, r.PROCESSKEY, d.PROCESSLABEL, "
			+ "r.MODELVERSION, d.DEPLOYMENTVERSION, r.CUSTOMID, r.STATUS, r.FIRSTTIME, r.AUDITTIMESTAMP, "
			+ "r.PARENTINSTANCEID, d.PROCESSPATH FROM PRA_PROCESS_RECENT r LEFT JOIN WMPROCESSDEFINITION d "
			+ "ON d.PROCESSKEY = r.PROCESSKEY AND d.DEPLOYMENTVERSION = (SELECT MAX(m.DEPLOYMENTVERSION) "
			+ "FROM WMPROCESSDEFINITION m WHERE m.PROCESSKEY = r.PROCESSKEY AND m.MODELVERSION = r.MODELVERSION)";

	private static final String[] RECORD_KEYS = { "instanceId", "instanceIteration", "processKey", "processLabel",
			"modelVersion", "deployVersion", "customId", "status", "firstTime", "lastTime", "parentInstanceId" };

	/** The search of the instanceParameterQuery; the date window only when filterBy is true. */
	public ModelInstancesContainer getInstanceParameterSearch(IData query) throws MonitorException {
		return search(query, true, Boolean.parseBoolean(ValuesEmulator.getString(query, "filterBy")));
	}

	/** The counts of getInstanceParameterSearch, with no instances. */
	public ModelInstancesContainer getCounts(IData query) throws MonitorException {
		return search(query, false, Boolean.parseBoolean(ValuesEmulator.getString(query, "filterBy")));
	}

	/** The search of matchString and the other criteria, always in the date window. */
	public ModelInstancesContainer getInstanceTextSearch(IData query) throws MonitorException {
		return search(query, true, true);
	}

	/** The record of an instance, null when there is none. */
	public static IData getInstance(String instanceId) throws MonitorException {
		BasicList bl = list(RECORD_SQL + " WHERE r.INSTANCEID = ?", instanceId);
		return bl.next() ? record(bl.getRow()) : null;
	}

	/** The records of the instance's parent, its parent's parent and so on up to the root. */
	public static IData[] getParentInstances(String instanceId) throws MonitorException {
		List<IData> parents = new ArrayList<IData>();
		IData instance = getInstance(instanceId);
		while (instance != null
				&& (instance = getInstance(ValuesEmulator.getString(instance, "parentInstanceId"))) != null)
			parents.add(instance);
		return parents.toArray(new IData[parents.size()]);
	}

	public static Table getInstanceErrors(String instanceId) throws MonitorException {
		return table("SELECT * FROM WMPROCESSERROR WHERE INSTANCEID = ? ORDER BY ERRORTIME DESC", instanceId);
	}

	/** The activity log of an instance, each row with the STEPNAME that names gives its STEPID. */
	public static Table getInstanceActivityLogs(String instanceId, Map<String, String> names)
			throws MonitorException {
		return named("WMPROCESSACTIVITYLOG", "LOGTIME", instanceId, names);
	}

	/** The control actions taken on an instance, each row with the STEPNAME of its STEPID. */
	public static Table getInstanceControl(String instanceId, Map<String, String> names) throws MonitorException {
		return named("WMPROCESSCONTROL", "ACTIONTIME", instanceId, names);
	}

	/** Holds stepNames: STEPID to STEPLABEL of the instance's own deployment. */
	public static IData getInstanceSteps(String instanceId, Locale locale) throws MonitorException {
		IData instance = getInstance(instanceId);
		Values steps = new Values();
		steps.put("stepNames", instance == null ? new HashMap<String, String>()
				: stepNames(ValuesEmulator.getString(instance, "processKey"),
						ValuesEmulator.getInt(instance, "deployVersion")));
		return steps;
	}

	/** STEPID to STEPLABEL of the given deployment of the instance's process key. */
	public static Map<String, String> getStepNames(String instanceId, int deployVersion) throws MonitorException {
		IData instance = getInstance(instanceId);
		return instance == null ? new HashMap<String, String>()
				: stepNames(ValuesEmulator.getString(instance, "processKey"), deployVersion);
	}

	/**
	 * The custom data of an instance, of one document and field when given; recent "true" keeps
	 * the newest value of each field. sortBy names a column (default AUDITTIMESTAMP), sortOrder
	 * "desc" reverses it.
	 */
	public static Table getInstanceCustomData(String instanceId, String recent, String documentName,
			String fieldName, String sortBy, String sortOrder, Locale locale) throws MonitorException {
		StringBuilder sql = new StringBuilder("SELECT * FROM WMPROCESSCUSTOMDATA c WHERE c.INSTANCEID = ?");
		List<Object> params = new ArrayList<Object>();
		params.add(instanceId);
		equal(sql, params, "c.DOCUMENTNAME", documentName);
		equal(sql, params, "c.FIELDNAME", fieldName);
		if (Boolean.parseBoolean(recent))
			sql.append(" AND c.AUDITTIMESTAMP = (SELECT MAX(m.AUDITTIMESTAMP) FROM WMPROCESSCUSTOMDATA m WHERE "
					+ "m.INSTANCEID = c.INSTANCEID AND m.DOCUMENTNAME = c.DOCUMENTNAME AND m.FIELDNAME = c.FIELDNAME)");
		sql.append(" ORDER BY c.").append(sortBy != null && sortBy.matches("\\w+") ? sortBy : "AUDITTIMESTAMP")
				.append("desc".equalsIgnoreCase(sortOrder) ? " DESC" : "");
		return table(sql.toString(), params.toArray());
	}

	/** Each step of the instance once, in its latest state, labelled from the given deployment. */
	public static Table getInstanceStepSet(String instanceId, String modelId, int deployVersion)
			throws MonitorException {
		return steps(instanceId, modelId, deployVersion, null, "");
	}

	/** Each run (step, step and loop iteration) of the instance in its latest state. */
	public Table getInstanceStepsNew(String instanceId, String modelId, int deployVersion, Locale locale)
			throws MonitorException {
		return getAllStepsSimple(instanceId, modelId, deployVersion, null, locale);
	}

	/** The runs of getInstanceStepsNew whose latest status is one of status (null: all). */
	public static Table getAllStepsSimple(String instanceId, String modelId, int deployVersion, int[] status,
			Locale locale) throws MonitorException {
		return steps(instanceId, modelId, deployVersion, status, ", p.STEPITERATION, p.LOOPITERATION");
	}

	/** The status changes of one step iteration, oldest first. */
	public static Table getStepHistory(String instanceId, String stepId, int iteration) throws MonitorException {
		return getStepLoopHistory(instanceId, stepId, iteration, 0);
	}

	/** The status changes of one loop iteration of a step iteration (loop 0: of every one). */
	public static Table getStepLoopHistory(String instanceId, String stepId, int iteration, int loop)
			throws MonitorException {
		return table("SELECT * FROM WMPROCESSSTEP WHERE INSTANCEID = ? AND STEPID = ? AND STEPITERATION = ? "
				+ "AND (? = 0 OR LOOPITERATION = ?) ORDER BY AUDITTIMESTAMP", instanceId, stepId, iteration, loop,
				loop);
	}

	/** The child instances of an instance with the steps that started them. */
	public static Table getSubprocessInstanceInfo(String instanceId) throws MonitorException {
		IData instance = getInstance(instanceId);
		return getSubprocessInstanceInfoNew(instanceId,
				instance == null ? 0 : ValuesEmulator.getInt(instance, "deployVersion"));
	}

	/** The child instances, each with its PARENTSTEPID and that step's STEPLABEL in the deployment. */
	public static Table getSubprocessInstanceInfoNew(String instanceId, int deployVersion) throws MonitorException {
		return table("SELECT c.INSTANCEID, c.PARENTSTEPID, s.STEPLABEL, c.PROCESSKEY, c.MODELVERSION, c.STATUS, "
				+ "c.AUDITTIMESTAMP FROM PRA_PROCESS_RECENT c LEFT JOIN PRA_PROCESS_RECENT p ON p.INSTANCEID = "
				+ "c.PARENTINSTANCEID LEFT JOIN WMSTEPDEFINITION s ON s.PROCESSKEY = p.PROCESSKEY AND s.STEPID = "
				+ "c.PARENTSTEPID AND s.DEPLOYMENTVERSION = ? WHERE c.PARENTINSTANCEID = ? ORDER BY c.FIRSTTIME",
				deployVersion, instanceId);
	}

	/** The STEPIDs of the instance's control actions of the given code. */
	public IData[] getInjectedStep(String instanceId, int action) throws MonitorException {
		return table("SELECT DISTINCT STEPID FROM WMPROCESSCONTROL WHERE INSTANCEID = ? AND ACTION = ? "
				+ "ORDER BY STEPID", instanceId, action).getItems();
	}

	/** The model version of the highest enabled deployment of a key, null when none is enabled. */
	public static String getActiveVersion(String modelId) throws MonitorException {
		BasicList bl = list("SELECT MODELVERSION FROM WMPROCESSDEFINITION WHERE PROCESSKEY = ? AND ENABLED = 1 "
				+ "ORDER BY DEPLOYMENTVERSION DESC LIMIT 1", modelId);
		return bl.next() ? (String) bl.getRow()[0] : null;
	}

	public static Table getNewAlertsForUserByTimestamp(long timestamp, int pageNumber, int pageSize)
			throws MonitorException {
		return alerts(">", timestamp, pageNumber, pageSize);
	}

	public static Table getAlertsHistoryForUserByTimestamp(long timestamp, int pageNumber, int pageSize)
			throws MonitorException {
		return alerts("<=", timestamp, pageNumber, pageSize);
	}

	public static long getTotalNewAlertsForUserByTimestamp(long timestamp) throws MonitorException {
		BasicList bl = list("SELECT COUNT(*) FROM WMPROCESSALERT WHERE USERNAME = ? AND ALERTTIME > ?",
				Service.getUser().getName(), timestamp);
		bl.next();
		return ((Number) bl.getRow()[0]).longValue();
	}

	/**
	 * The instances matching the normalized query (see DESIGN.md, "Searches"), newest first, at
	 * most maxRows when above 0: counted overall and per process key and model version, and, with
	 * instances, listed per model version and as the page pageNumber (from 1; below 1: all).
	 */
	private static ModelInstancesContainer search(IData q, boolean instances, boolean window)
			throws MonitorException {
		StringBuilder sql = new StringBuilder(RECORD_SQL).append(" WHERE 1 = 1");
		List<Object> params = new ArrayList<Object>();
		for (String[] key : new String[][] { { "processKey", "r.PROCESSKEY" }, { "modelVersion", "r.MODELVERSION" } }) {
			String[] values = ValuesEmulator.getStringArray(q, key[0]);
			if (values != null)
				in(sql, params, key[1], values);
		}
		int[] status = (int[]) ValuesEmulator.get(q, "status");
		if (status != null && !Arrays.equals(status, new int[] { -1 }))
			in(sql, params, "r.STATUS", IntStream.of(status).boxed().toArray());
		String match = ValuesEmulator.getString(q, "matchString");
		if (match != null && !match.equals("")) {
			sql.append(" AND (r.INSTANCEID ILIKE ? OR r.CUSTOMID ILIKE ? OR d.PROCESSLABEL ILIKE ? OR EXISTS (SELECT 1 "
					+ "FROM WMPROCESSCUSTOMDATA c WHERE c.INSTANCEID = r.INSTANCEID AND c.FIELDVALUE ILIKE ?))");
			params.addAll(Collections.nCopies(4, "%" + match + "%"));
		}
		Table custom = (Table) ValuesEmulator.get(q, "customData");
		List<String> conditions = new ArrayList<String>();
		for (int i = 0; custom != null && i < custom.getRowCount(); i++) {
			Values c = custom.getRow(i);
			String op = String.valueOf(c.getString("fieldOp")).toLowerCase();
			if (!Arrays.asList("=", "!=", "<", ">", "<=", ">=", "like").contains(op))
				throw new MonitorException(PkgUtil.msg(31, "fieldOp " + op));
			// a field of a number type compares as a number; the CASE keeps the cast off other fields
			String value = !op.equals("like") && String.valueOf(c.getString("fieldType")).toLowerCase()
					.matches(".*(int|long|short|float|double|decimal|number).*")
							? "CAST(c.FIELDVALUE AS NUMERIC) END " + op + " CAST(? AS NUMERIC)"
							: "c.FIELDVALUE END " + op + " ?";
			conditions.add("EXISTS (SELECT 1 FROM WMPROCESSCUSTOMDATA c WHERE c.INSTANCEID = r.INSTANCEID AND "
					+ "CASE WHEN c.FIELDALIAS = ? THEN " + value + ")");
			params.add(c.getString("fieldAlias"));
			params.add(c.getString("fieldValue"));
		}
		if (!conditions.isEmpty())
			sql.append(" AND (").append(String.join(
					Boolean.parseBoolean(ValuesEmulator.getString(q, "isAnd")) ? " AND " : " OR ", conditions)).append(")");
		long from = Long.parseLong(ValuesEmulator.getString(q, "fromDate"));
		long to = Long.parseLong(ValuesEmulator.getString(q, "toDate"));
		if (window && to >= from) {
			sql.append(" AND r.AUDITTIMESTAMP BETWEEN ? AND ?");
			params.addAll(Arrays.asList(from, to));
		} else if (window && "TODAY".equalsIgnoreCase(ValuesEmulator.getString(q, "range"))) {
			sql.append(" AND r.AUDITTIMESTAMP >= ?");
			params.add(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
		}
		sql.append(" ORDER BY r.AUDITTIMESTAMP DESC");
		if (ValuesEmulator.getInt(q, "maxRows", 0) > 0)
			sql.append(" LIMIT ").append(ValuesEmulator.getInt(q, "maxRows", 0));
		BasicList bl = list(sql.toString(), params.toArray());
		InstanceCountData all = new InstanceCountData(null, null, null, null);
		Map<List<Object>, InstancesContainer> containers = new LinkedHashMap<List<Object>, InstancesContainer>();
		List<IData> found = new ArrayList<IData>();
		while (bl.next()) {
			Object[] row = bl.getRow();
			int code = ((Number) row[7]).intValue();
			IData instance = instances ? record(row) : null;
			all.count(code);
			containers.computeIfAbsent(Arrays.asList(row[2], row[4]), k -> new InstancesContainer(
					new InstanceCountData((String) row[2], (String) row[4], (String) row[3], (String) row[11])))
					.add(code, instance);
			if (instance != null)
				found.add(instance);
		}
		int page = ValuesEmulator.getInt(q, "pageNumber", -1), size = ValuesEmulator.getInt(q, "pageSize", 10);
		if (page >= 1)
			found = found.subList(Math.min((page - 1) * size, found.size()), Math.min(page * size, found.size()));
		return new ModelInstancesContainer(all, new ArrayList<InstancesContainer>(containers.values()),
				found.toArray(new IData[found.size()]));
	}

	/** One page (1-based) of the current user's alerts, newest first. */
	private static Table alerts(String op, long timestamp, int pageNumber, int pageSize) throws MonitorException {
		return table("SELECT * FROM WMPROCESSALERT WHERE USERNAME = ? AND ALERTTIME " + op + " ? "
				+ "ORDER BY ALERTTIME DESC, ALERTID DESC LIMIT ? OFFSET ?", Service.getUser().getName(), timestamp,
				pageSize, (pageNumber - 1) * pageSize);
	}

	/**
	 * The latest row of each group of the instance's WMPROCESSSTEP rows (by STEPID plus the group
	 * columns), with STEPLABEL and TYPE of the deployment and STATUSDECODE, oldest first.
	 */
	private static Table steps(String instanceId, String modelId, int deployVersion, int[] status, String group)
			throws MonitorException {
		StringBuilder sql = new StringBuilder("SELECT * FROM (SELECT DISTINCT ON (p.STEPID").append(group)
				.append(") p.STEPID, s.STEPLABEL, s.TYPE, p.STEPITERATION, p.LOOPITERATION, p.STATUS, "
						+ "p.AUDITTIMESTAMP, p.SERVERID, p.USERNAME FROM WMPROCESSSTEP p LEFT JOIN WMSTEPDEFINITION s "
						+ "ON s.STEPID = p.STEPID AND s.PROCESSKEY = ? AND s.DEPLOYMENTVERSION = ? "
						+ "WHERE p.INSTANCEID = ? ORDER BY p.STEPID")
				.append(group).append(", p.AUDITTIMESTAMP DESC) x WHERE 1 = 1");
		List<Object> params = new ArrayList<Object>(Arrays.asList(modelId, deployVersion, instanceId));
		if (status != null)
			in(sql, params, "x.STATUS", IntStream.of(status).boxed().toArray());
		Table t = table(sql.append(" ORDER BY x.AUDITTIMESTAMP").toString(), params.toArray());
		for (IData row : t.getItems())
			ValuesEmulator.put(row, "STATUSDECODE", DbUtil.getStatusDecode(ValuesEmulator.getInt(row, "STATUS")));
		return t;
	}

	private static Table named(String table, String time, String instanceId, Map<String, String> names)
			throws MonitorException {
		Table t = table("SELECT * FROM " + table + " WHERE INSTANCEID = ? ORDER BY " + time + " DESC", instanceId);
		for (IData row : t.getItems())
			ValuesEmulator.put(row, "STEPNAME", names == null ? null : names.get(ValuesEmulator.get(row, "STEPID")));
		return t;
	}

	private static HashMap<String, String> stepNames(String processKey, int deployVersion) throws MonitorException {
		HashMap<String, String> names = new HashMap<String, String>();
		try {
			BasicList bl = new ProcessAccess().getStepsInProcess(processKey, "-1", deployVersion);
			while (bl.next())
				names.put((String) bl.getRow()[bl.getIndex("STEPID")], (String) bl.getRow()[bl.getIndex("STEPLABEL")]);
		} catch (SQLException e) {
			throw failure(e);
		}
		return names;
	}

	private static IData record(Object[] row) {
		Values v = new Values();
		for (int i = 0; i < RECORD_KEYS.length; i++)
			v.put(RECORD_KEYS[i], row[i]);
		v.put("statusDecode", DbUtil.getStatusDecode(((Number) row[7]).intValue()));
		return v;
	}

	/** Adds "AND column = ?" for a value that is not null or empty. */
	private static void equal(StringBuilder sql, List<Object> params, String column, String value) {
		if (value != null && !value.equals("")) {
			sql.append(" AND ").append(column).append(" = ?");
			params.add(value);
		}
	}

	/** Adds "AND column IN (...)"; no values match nothing. */
	private static void in(StringBuilder sql, List<Object> params, String column, Object[] values) {
		sql.append(" AND ").append(values.length == 0 ? "FALSE" : column + " IN " + DbUtil.marks(values.length));
		params.addAll(Arrays.asList(values));
	}

	private static Table table(String sql, Object... params) throws MonitorException {
		return DbUtil.toTable(list(sql, params));
	}

	private static BasicList list(String sql, Object... params) throws MonitorException {
		try {
			return DbUtil.query(MonitorDbUtil.getISDataSource(), sql, params);
		} catch (SQLException e) {
			throw failure(e);
		}
	}

	private static MonitorException failure(Exception e) {
		Debug.logError(31, 119, e.toString());
		Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
		return new MonitorException(e, PkgUtil.msg(31, e.toString()));
	}
}
