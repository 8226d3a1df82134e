package rs.imonitor.process;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Instance;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

/**
 * Service handler that returns the step set of one process instance for a given model and deploy
 * version.
 */
public class instanceStepSet {

	/**
	 * Constant containing the fully qualified name of this class
	 */
	public static final String PATH = "rs.imonitor.process.instanceStepSet";

	/**
	 * service to return list of steps for a process instance
	 * 
	 * @param pipeline
	 *            IData object containing the request params for the search
	 * @throws ServiceException
	 *             If the search can not be performed for some reason
	 */
	public static final void _get(IData pipeline) throws ServiceException {
		IDataCursor cursor = null;
		try {
			// Both identifiers are required, and deployVersion is read from the pipeline as an
			// int.
			String instanceId = MonitorUtil.getRequiredParam(pipeline, "instanceID");
			String modelId = MonitorUtil.getRequiredParam(pipeline, "modelID");
			int deployVersion = ValuesEmulator.getInt(pipeline, "deployVersion");
			Table t = Instance.getInstanceStepSet(instanceId, modelId, deployVersion);
			cursor = pipeline.getCursor();
			IData[] steps = null;
			// A null table becomes an empty array, so "steps" is always present in the output.
			if (t != null) {
				steps = t.getItems();
			} else {
				steps = new IData[0];
			}
			IDataUtil.put(cursor, "steps", steps);
		} catch (Exception e) {
			Debug.logError(31, 119, e.toString());
			Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
			MonitorUtil.rethrow(e, PATH, "_get");
		} finally {
			if (cursor != null) {
				cursor.destroy();
			}
		}
	}
}
