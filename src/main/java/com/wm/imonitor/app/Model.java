/*
 * Serves monitoring clients with read-only views of deployed process models: model lists, the
 * steps of a model, rule-step details, custom business-data fields, a step's input pipeline and a
 * model's other versions. Two static objects are created lazily and shared by all callers: a
 * ProcessAccess that runs the database queries and a process container holding loaded process
 * definitions. Lookups that use them call initialize first. Each lookup converts database rows or
 * container entries into IData records with fixed keys. Failures are logged through Debug and
 * rethrown as MonitorException with a package message.
 */
package com.wm.imonitor.app;

import com.webmethods.bpo.common.process.model.IProcess;
import com.webmethods.bpo.common.process.model.ProcessModelType;
import com.webmethods.bpo.common.process.model.container.IProcessContainer;
import com.webmethods.bpo.common.process.model.container.IProcessVersionContainer;
import com.webmethods.bpo.common.process.model.container.ProcessContainer;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.User;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.IModel;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.common.util.PkgUtil;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.Constants;
import com.wm.monitor.db.DbUtil;
import com.wm.monitor.db.ISDataSource;
import com.wm.monitor.db.ISPreparedStatement;
import com.wm.monitor.db.ProcessAccess;
import com.wm.monitor.db.TableConstants;
import com.wm.monitor.util.ImageUtil;
import com.wm.monitor.util.MonitorDbUtil;
import com.wm.util.Table;
import com.wm.util.Values;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The state lives in two static fields, so instances hold nothing of their own. getAllModels,
 * getAllModelsCache and the four-argument getSteps are instance methods; every other method is
 * static.
 */
public class Model implements Constants, TableConstants, IModel {

	/**
	 * Shared query object for the model, step and custom-data lookups. initialize assigns it once,
	 * and nothing in this class replaces it afterwards.
	 */
	public static ProcessAccess _pa = null;
	/**
	 * Volatile because getCOM reads it without the initialize lock, so another thread sees a
	 * container that initialize has published. Within this class it is assigned only after
	 * loadProcess succeeds, so a non-null value here is a loaded container.
	 */
	public static volatile IProcessContainer _ipepc = null;

	/**
	 * Creates each shared object only when its field is still null, so repeated calls are cheap.
	 * Any failure while building the container is logged as critical and rethrown as
	 * MonitorException, and the field stays null so that the next call tries again.
	 */
	public static synchronized void initialize() throws MonitorException {
		if (Model._pa == null)
			Model._pa = new ProcessAccess();

		if (Model._ipepc == null) {
			try {
				IProcessContainer container = new ProcessContainer();
				// The audit data source is registered on the container before the process is
				// loaded; the field is set only once it is loaded.
				container.getDataSourceManager().addDataSource(
						"audit_meta",
						new ISDataSource("ProcessAudit"));
				container.loadProcess();
				Model._ipepc = container;
			} catch (Exception e) {
				Debug.logCritical(516, 119, e);
				throw new MonitorException(e);
			}
		}
	}

	/**
	 * Makes sure the container exists, then reloads processes into that same instance; when
	 * initialize has only just created it, the processes are loaded twice. Failures, including
	 * those from initialize, are logged with a debug-level stack trace and wrapped with message
	 * 910.
	 */
	public static void refreshModel() throws MonitorException {
		try {
			Model.initialize();
			Model._ipepc.loadProcess();
		} catch (Exception e) {
			Debug.logError(910, 119, e.toString());
			Debug.logDebugPlus(
					4,
					910,
					119,
					Debug.stackTraceToString(e));
			throw new MonitorException(e, PkgUtil.msg(910, e.toString()));
		}

	}

	/**
	 * The unsynchronized null check avoids taking the initialize lock on every call once the
	 * container exists; initialize checks the field again under the lock.
	 */
	public static IProcessContainer getCOM() throws MonitorException {
		if (Model._ipepc == null) {
			Model.initialize();
		}
		return Model._ipepc;
	}

	/**
	 * Reads IPE model definitions from the database rather than from the in-memory container. An
	 * initialize failure is rethrown carrying only the exception text, without the cause.
	 */
	public IData[] getAllModels() throws MonitorException {
		try {
			Model.initialize();
		} catch (Exception e) {
			Debug.logCritical(1, 119);
			throw new MonitorException(e.toString());
		}

		ArrayList<IData> list = new ArrayList<IData>();

		try {

			ProcessModelType modelType = ProcessModelType.IPE;

			// The name of the user running the current service call decides whether DLS filtering
			// applies and which filter list is used.
			String userName = Service.getUser().getName();
			boolean useDLS = Permissions.isDLSEnabled(userName);
			BasicList bl = _pa.getModelDefinitions(null, null, null, -1, -1,
					modelType.getOrdinalValue().byteValue(), Service
							.getLocale(), 1000);

			// A null or empty result skips all processing and returns an empty array.
			if ((bl != null) && (bl.getRowCount() > 0)) {
				if (useDLS) {
					// Rows whose PROCESSKEY is not allowed by the user's modelFilter setting are
					// removed before any record is built, so the caller never sees them.
					bl.filter(
							"PROCESSKEY",
							Permissions
									.getFilterSetting(userName, "modelFilter"));
				}
				while ((bl != null) && (bl.next())) {
					Object[] row = bl.getRow();
					IData val = IDataFactory.create();
					IDataCursor cursor = val.getCursor();

					String modelId = (String) row[bl.getIndex("PROCESSKEY")];
					String modelName = (String) row[bl.getIndex("PROCESSLABEL")];
					String modelVersion = (String) row[bl.getIndex("MODELVERSION")];
					String description = (String) row[bl.getIndex("DESCRIPTION")];
					String createdBy = (String) row[bl.getIndex("CREATEDBY")];
					String processPath = (String) row[bl.getIndex("PROCESSPATH")];
					// These numeric columns are unboxed directly, so a null value throws
					// NullPointerException, which the catch below wraps as MonitorException.
					int deploymentVersion = ((Integer) row[bl.getIndex("DEPLOYMENTVERSION")])
							.intValue();
					int execEnabled = ((Integer) row[bl.getIndex("ENABLED")])
							.intValue();
					int trackingEnabled = ((Integer) row[bl.getIndex("TRACKINGENABLED")])
							.intValue();
					Long deploymentTime = (Long) row[bl.getIndex("DEPLOYMENTTIMESTAMP")];

					IDataUtil.put(cursor, "modelName", modelName);
					IDataUtil.put(cursor, "modelId", modelId);
					IDataUtil.put(cursor, "modelVersion", modelVersion);
					IDataUtil.put(cursor, "modelType", modelType
							.getOrdinalValue());
					IDataUtil.put(cursor, "description", description);
					IDataUtil.put(cursor, "createdBy", createdBy);
					IDataUtil.put(cursor, "processPath", processPath);
					IDataUtil.put(cursor, "deploymentVersion",
							deploymentVersion);
					// Only the value 1 maps to true; for example ENABLED 0 or 2 both give
					// executionEnabled false.
					IDataUtil.put(cursor, "executionEnabled", Boolean.valueOf(
							execEnabled == 1));
					IDataUtil.put(cursor, "trackingEnabled", Boolean.valueOf(
							trackingEnabled == 1));
					IDataUtil.put(cursor, "deploymentTime", deploymentTime);

					list.add(val);
				}
			}
		} catch (Exception e) {
			Debug.logError(910, 119, e.toString());
			Debug.logDebugPlus(
					4,
					910,
					119,
					Debug.stackTraceToString(e));
			throw new MonitorException(e, PkgUtil.msg(910, e.toString()));
		}

		return list.toArray(new IData[list.size()]);
	}

	/**
	 * Builds the same record shape as getAllModels from the loaded container instead of the
	 * database, and applies no DLS filtering. For each process id it takes the latest process per
	 * model version and keeps only IPE models.
	 */
	public IData[] getAllModelsCache() throws MonitorException {
		try {
			Model.initialize();
		} catch (Exception e) {
			Debug.logCritical(1, 119);
			throw new MonitorException(e.toString());
		}
		ArrayList<IData> list = new ArrayList<IData>();
		try {
			Collection<String> c = _ipepc.getProcessIds();
			for (Iterator<String> iter = c.iterator(); iter.hasNext();) {
				if (iter.hasNext()) {
					String key = iter.next();
					IProcessVersionContainer con = _ipepc.getProcessById(key);
					// The map is keyed by model version and holds one latest process for each
					// version, so a model with versions 1 and 2 yields two records.
					Map<String, IProcess> processMap = con
							.getAllLatestModelVersions();
					for (Iterator<String> e = processMap.keySet().iterator(); e
							.hasNext();) {
						String modelVersion = e.next();

						IProcess proc = processMap.get(modelVersion);
						if (proc.getModelType() != ProcessModelType.IPE) {
							continue;
						}

						IData val = IDataFactory.create();
						IDataCursor cursor = val.getCursor();
						IDataUtil.put(cursor, "modelName", proc.getName());
						IDataUtil.put(cursor, "modelId", proc.getId());
						IDataUtil.put(cursor, "modelVersion", proc
								.getModelVersion());
						IDataUtil.put(cursor, "modelType", proc.getModelType()
								.getOrdinalValue());
						IDataUtil.put(cursor, "description", proc
								.getDescription());
						IDataUtil.put(cursor, "createdBy", proc.getCreatedBy());
						IDataUtil.put(cursor, "processPath", proc
								.getProcessPath());

						IDataUtil.put(cursor, "deploymentVersion", Integer.valueOf(
								proc.getVersion()));
						IDataUtil.put(cursor, "executionEnabled", Boolean.valueOf(
								proc.getIsEnabled()));
						IDataUtil.put(cursor, "trackingEnabled", Boolean.valueOf(
								proc.getTrackingEnabled()));
						// deploymentTime is stored as the Long returned by getTime, where
						// getAllModels stores the raw DEPLOYMENTTIMESTAMP value.
						IDataUtil.put(cursor, "deploymentTime", Long.valueOf(proc
								.getDeploymentTime().getTime()));
						list.add(val);
					}
				}
			}
		} catch (Exception e) {
			Debug.logError(910, 119, e.toString());
			Debug.logDebugPlus(
					4,
					910,
					119,
					Debug.stackTraceToString(e));
			throw new MonitorException(e, PkgUtil.msg(910, e.toString()));
		}
		return list.toArray(new IData[list.size()]);
	}

	public IData[] getSteps(String modelId, String version, boolean getIcon,
			User user) throws MonitorException {
		// Passes -1 as deployVersion, the same value that the two-argument getBusinessData passes
		// on.
		return getSteps(modelId, version, -1, getIcon, user);
	}

	public static IData[] getSteps(String modelId, String version,
			int deployVersion) throws MonitorException {
		// Never resolves icons, so iconByteArray is always null in these records.
		return getSteps(modelId, version, deployVersion, false, null);
	}

	/**
	 * First copies every query row into a Table, then converts each row. The numeric TYPE is
	 * parsed and turned into a localized label that is written back into the row, while the
	 * returned record keeps the numeric code under "type".
	 */
	public static IData[] getSteps(String modelId, String version,
			int deployVersion, boolean getIcon, User user)
			throws MonitorException {
		try {
			Model.initialize();
		} catch (Exception e) {
			Debug.logCritical(1, 119);
			throw new MonitorException(e.toString());
		}
		ArrayList<IData> list = new ArrayList<IData>();

		try {
			BasicList steps = _pa.getStepsInProcess(modelId, version, deployVersion);
			Debug.logDebugPlus(4, 123, 119, modelId, steps);

			if ((steps != null) && (steps.getRowCount() > 0)) {
				Table nodeTable = new Table(steps.getFields());
				while (steps.next()) {
					nodeTable.addRow(steps.getRow());

				}
				for (int i = 0; i < nodeTable.getRowCount(); i += 1) {
					Values valueRow = nodeTable.getRow(i);
					String type = valueRow.getString("TYPE");

					// pm.task is the default, so type 1 and any code not listed below get it. For
					// example, 40 gives pm.gateway and 99 gives pm.task. Integer.parseInt throws
					// on a null or non-numeric TYPE, which aborts the whole call.
					String realType = PkgUtil.lbl("pm.task");
					int intType = Integer.parseInt(type);
					if (intType == 1)
						;
					else if (intType == 2)
						realType = PkgUtil.lbl("pm.process");
					else if (intType == 3)
						realType = PkgUtil.lbl("pm.subprocess");
					else if (intType == 4)
						realType = PkgUtil.lbl("pm.group");
					else if (intType == 5)
						realType = PkgUtil.lbl("pm.text");
					else if (intType == 6)
						realType = PkgUtil.lbl("pm.note");
					else if (intType == 7)
						realType = PkgUtil.lbl("pm.workflow");
					else if (intType == 8)
						realType = PkgUtil.lbl("pm.externalTask");
					else if (intType == 9)
						realType = PkgUtil.lbl("pm.startInline");
					else if (intType == 10)
						realType = PkgUtil.lbl("pm.stopInline");
					else if (intType == 11)
						realType = PkgUtil.lbl("pm.noteNode");
					else if (intType == 40)
						realType = PkgUtil.lbl("pm.gateway");
					else if (intType == 12)
						realType = PkgUtil.lbl("pm.boundaryTimerEvent");
					else if (intType == 13)
						realType = PkgUtil.lbl("pm.container");
					else if (intType == 14)
						realType = PkgUtil.lbl("pm.callActivity");
					else if (intType == 33)
						realType = PkgUtil.lbl("pm.ruleTask");
					else if (intType == 30)
						realType = PkgUtil.lbl("pm.serviceTask");
					else if (intType == 31)
						realType = PkgUtil.lbl("pm.userTask");
					else if (intType == 32)
						realType = PkgUtil.lbl("pm.manualTask");
					else if (intType == 35)
						realType = PkgUtil.lbl("pm.receiveTask");
					else if (intType == 34)
						realType = PkgUtil.lbl("pm.sendTask");
					else if (intType == 50)
						realType = PkgUtil.lbl("pm.startEvent");
					else if (intType == 80)
						realType = PkgUtil.lbl("pm.intEvent");
					else if (intType == 110) {
						realType = PkgUtil.lbl("pm.endEvent");
					}
					valueRow.put("TYPE", realType);
					byte[] nodeBytes = null;
					// With getIcon, only types 1, 7 and 8 that have icon bytes are saved as gif
					// images, and the row's ICON is replaced by the returned url. All other rows
					// get ICON set to null.
					if (getIcon) {
						nodeBytes = (byte[]) valueRow.get("ICON");

						if ((nodeBytes != null)
								&& ((intType == 1) || (intType == 7) || (intType == 8))) {
							String url = ImageUtil.saveNodeImage(nodeBytes,
									"gif");
							valueRow.put("ICON", url);
						} else {
							valueRow.put("ICON", null);
						}
					}

					String desc = (String) valueRow.get("DESCRIPTION");
					String stepId = (String) valueRow.get("STEPID");
					String stepName = (String) valueRow.get("STEPLABEL");

					IData val = IDataFactory.create();
					IDataCursor cursor = val.getCursor();
					IDataUtil.put(cursor, "name", stepName);
					IDataUtil.put(cursor, "stepId", stepId);
					IDataUtil.put(cursor, "description", desc);
					IDataUtil.put(cursor, "type", Integer.valueOf(intType));
					// Holds the raw ICON bytes whenever getIcon is true and the column is
					// non-null, whatever the type; without getIcon it is null.
					IDataUtil.put(cursor, "iconByteArray", nodeBytes);

					list.add(val);
				}
			}
		} catch (Exception e) {
			Debug.logError(910, 119, e.toString());
			Debug.logDebugPlus(
					4,
					910,
					119,
					Debug.stackTraceToString(e));
			throw new MonitorException(e, PkgUtil.msg(910, e.toString()));
		}
		return list.toArray(new IData[list.size()]);
	}

	/**
	 * Runs the same step query but with an int version, and emits records only for type 33 steps.
	 * Each record carries name, stepId and type plus the rule fields parsed from COMPONENT.
	 */
	public static IData[] getRuleSteps(String modelId, int version,
			int deployVersion) throws MonitorException {
		try {
			Model.initialize();
		} catch (Exception e) {
			Debug.logCritical(1, 119);
			throw new MonitorException(e.toString());
		}
		ArrayList<IData> list = new ArrayList<IData>();

		try {
			BasicList steps = _pa.getStepsInProcess(modelId, version, deployVersion);
			Debug.logDebugPlus(4, 123, 119, modelId, steps);

			if ((steps != null) && (steps.getRowCount() > 0)) {
				Table nodeTable = new Table(steps.getFields());
				while (steps.next()) {
					nodeTable.addRow(steps.getRow());

				}
				for (int i = 0; i < nodeTable.getRowCount(); i += 1) {
					Values valueRow = nodeTable.getRow(i);
					String type = valueRow.getString("TYPE");
					String realType;
					int intType = Integer.parseInt(type);

					if (intType == 33) {
						realType = PkgUtil.lbl("pm.ruleTask");
						valueRow.put("TYPE", realType);
						String stepId = (String) valueRow.get("STEPID");
						String stepName = (String) valueRow.get("STEPLABEL");
						String component = (String) valueRow.get("COMPONENT");

						IData val = IDataFactory.create();
						IDataCursor cursor = val.getCursor();

						IDataUtil.put(cursor, "name", stepName);
						IDataUtil.put(cursor, "stepId", stepId);

						IDataUtil.put(cursor, "type", Integer.valueOf(intType));
						// component holds project, type and name separated by "||"
						String[] ruleInfo = component.split("\\|\\|");
						if (ruleInfo != null) {
							// Parts map to keys by position and parts past the third are ignored.
							// For example, "P||decision||R1" gives ruleProject P, ruleType
							// decision and ruleName R1, while "P" alone sets only ruleProject. A
							// null COMPONENT throws in split and aborts the call.
							for (int r = 0; r < ruleInfo.length; r++) {
								String value = ruleInfo[r];
								if (r == 0) {
									IDataUtil.put(cursor, "ruleProject", value);
								} else if (r == 1) {
									IDataUtil.put(cursor, "ruleType", value);
								} else if (r == 2) {
									IDataUtil.put(cursor, "ruleName", value);
								}
							}
						}

						list.add(val);

					}
				}
			}
		} catch (Exception e) {
			Debug.logError(910, 119, e.toString());
			Debug.logDebugPlus(
					4,
					910,
					119,
					Debug.stackTraceToString(e));
			throw new MonitorException(e, PkgUtil.msg(910, e.toString()));
		}
		return list.toArray(new IData[list.size()]);
	}

	public static final IData[] getBusinessData(String modelID, String version)
			throws MonitorException {
		return getBusinessData(modelID, version, -1);
	}

	/**
	 * Lists the custom data fields recorded for a model version. Each field name is the document
	 * and field names joined by a dot, so DOCUMENTNAME Order and FIELDNAME total give
	 * "Order.total"; a null document name gives "null.total". Errors are logged under code 8
	 * without a stack trace.
	 */
	public static final IData[] getBusinessData(String modelID, String version,
			int deployVersion) throws MonitorException {
		try {
			Model.initialize();
		} catch (Exception e) {
			Debug.logCritical(1, 119);
			throw new MonitorException(e.toString());
		}
		ArrayList<IData> list = new ArrayList<IData>();
		try {
			BasicList bl = _pa.getCustomData(modelID, version, deployVersion);
			if ((bl != null) && (bl.getRowCount() > 0)) {
				while (bl.next()) {
					Object[] custom = bl.getRow();
					IData val = IDataFactory.create();
					String docName = (String) custom[bl
							.getIndex("DOCUMENTNAME")];
					String fieldName = (String) custom[bl.getIndex("FIELDNAME")];
					String fieldAlias = (String) custom[bl
							.getIndex("FIELDALIAS")];
					IDataCursor cursor = val.getCursor();
					String fullFieldName = docName + "." + fieldName;
					String fieldType = (String) custom[bl.getIndex("FIELDTYPE")];
					IDataUtil.put(cursor, "name", fullFieldName);
					IDataUtil.put(cursor, "type", fieldType);
					IDataUtil.put(cursor, "alias", fieldAlias);
					list.add(val);
					Debug.logDebugPlus(4, 60, 119, docName
							+ "." + fieldName, fieldType);
				}
			}
		} catch (Exception e) {
			Debug.logError(8, 119, e.toString());
			throw new MonitorException(e, PkgUtil.msg(8, e.toString()));
		}
		return list.toArray(new IData[list.size()]);

	}

	/**
	 * Does not call initialize because it uses neither shared field. It invokes getStepInput in
	 * pub.dbo.instance.control with the instance and step ids and returns the StepInput document
	 * from the result.
	 */
	public static IData getStepPipeline(String instanceId, String stepId)
			throws MonitorException {
		try {
			IData input = IDataFactory.create();
			ValuesEmulator.put(input, "InstanceId", instanceId);
			ValuesEmulator.put(input, "StepId", stepId);

			IData output = Service.doInvoke(
					"pub.dbo.instance.control",
					"getStepInput",
					input);
			IData stepInputPipe = (IData) ValuesEmulator.get(
					output,
					"StepInput");
			// remove extra values of no interest to user
			try {
				// Each removal has its own try, so a failure removing ExceptionInfo still lets
				// ProcessInfo be removed, and the pipeline is returned either way.
				ValuesEmulator.remove(stepInputPipe, "ExceptionInfo");
			} catch (Exception e) {
				// do nothing
			}
			try {
				ValuesEmulator.remove(stepInputPipe, "ProcessInfo");
			} catch (Exception e) {
				// do nothing
			}
			return stepInputPipe;
		} catch (Exception e) {
			Debug.logError(910, 119, e.toString());
			Debug.logDebugPlus(
					4,
					910,
					119,
					Debug.stackTraceToString(e));
			throw new MonitorException(e, PkgUtil.msg(910, e.toString()));
		}

	}

	/**
	 * Reads the Models array from the pipeline and keeps only the models whose
	 * "ProjectName/ModelName" appears in the calling user's modelFilter list.
	 */
	public static IData[] filterModelsByPermission(IData pipeline) {
		String user = Service.getUser().getName();

		List<String> keys = Permissions.getFilterSetting(user, "modelFilter");

		// Only the first key is checked for INCLUDEALL, ignoring case; when it matches, Models is
		// returned unfiltered. A null or empty key list keeps no model.
		if ((keys != null) && !keys.isEmpty() && (keys.get(0).equalsIgnoreCase("INCLUDEALL"))) {
			return (IData[]) ValuesEmulator.get(pipeline, "Models");
		}

		// Used only as a set for constant-time membership checks; duplicate keys collapse into one
		// entry.
		HashMap<String, String> map = new HashMap<String, String>();

		for (int i = 0; keys != null && i < keys.size(); i++) {
			map.put(keys.get(i), keys.get(i));
		}

		IData[] modelList = (IData[]) ValuesEmulator
				.get(pipeline, "Models");
		ArrayList<IData> models = new ArrayList<IData>();

		for (int i = 0; i < modelList.length; i++) {

			String project = ValuesEmulator.getString(modelList[i],
					"ProjectName");
			String name = ValuesEmulator.getString(modelList[i], "ModelName");
			// For example, ProjectName Proj and ModelName Order give "Proj/Order", which must
			// match a filter key exactly and with the same case. A null project gives
			// "null/Order".
			String modelId = project + "/" + name;
			if (map.get(modelId) != null) {
				models.add(modelList[i]);
			}
		}
		return models.toArray(new IData[models.size()]);
	}

	/**
	 * Returns the distinct model versions stored for a process key, leaving out the given version
	 * when one is supplied. For example, key K with modelVersion "2" lists every version of K
	 * except "2"; a null or empty modelVersion lists them all.
	 */
	public static final Table getModelVersions(String processKey,
			String modelVersion) throws Exception {
		String GET_MODEL_VERSIONS_QUERY = "SELECT DISTINCT MODELVERSION "
				+ "FROM WMPROCESSDEFINITION "
				+ "WHERE PROCESSKEY = ?";

		if (modelVersion == null || modelVersion.equals("")) {
			// do nothing
		} else {
			GET_MODEL_VERSIONS_QUERY += " AND MODELVERSION != ?";
		}

		String columns[] = { "modelVersion" };
		Table list = new Table(columns);

		ISPreparedStatement ps = null;
		try {
			ps = new ISPreparedStatement(MonitorDbUtil.getISDataSource(),
					GET_MODEL_VERSIONS_QUERY);
			ps.setString(1, processKey);
			// The second parameter is bound under the same condition that appended the second
			// placeholder, so the bound values always match the placeholders in the query.
			if (modelVersion == null || modelVersion.equals("")) {
				// valid but unset as no 2
			} else {
				ps.setString(2, modelVersion);

			}
			ResultSet rs = ps.executeQuery();
			Debug.logDebugPlus(
					4,
					0,
					120,
					"Results = " + rs);

			BasicList bl = new BasicList(rs);

			while (bl.next()) {
				Object[] object = bl.getRow();
				// Each row holds only the single MODELVERSION column selected, matching the
				// one-column Table.
				list.addRow(object);

			}

		} catch (Exception e) {
			Debug.logError(4, 119, e.toString());
			Debug.logDebugPlus(
					4,
					4,
					119,
					Debug.stackTraceToString(e));
			throw new MonitorException(e, PkgUtil.msg(4, e.toString()));
		} finally {
			try {
				// The statement is closed whether or not the query failed. A failure to close is
				// only printed and does not replace the result or the original exception.
				if (ps != null && !ps.isClosed())
					ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * The process XML of one deployment of a model, null when there is none.
	 */
	public static String getProcessXML(String modelId, int deploymentVersion) throws MonitorException {
		try {
			BasicList bl = DbUtil.query(MonitorDbUtil.getISDataSource(), "SELECT PROCESSXML FROM WMPROCESSDEFINITION "
					+ "WHERE PROCESSKEY = ? AND DEPLOYMENTVERSION = ?", modelId, Integer.valueOf(deploymentVersion));
			// Only the first matching row is read; any further rows for the same key and
			// deployment version are ignored.
			return bl.next() ? (String) bl.getRow()[0] : null;
		} catch (SQLException e) {
			Debug.logError(4, 119, e.toString());
			throw new MonitorException(e, PkgUtil.msg(4, e.toString()));
		}
	}
}
