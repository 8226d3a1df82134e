/*
 * Returns the steps of one process instance. It looks the instance up through
 * ProcessInstanceDAOImpl to find its model id and deploy version, then asks
 * Instance.getInstanceStepsNew for the step table in the server's locale. The rows are stored as
 * "steps", with an empty array when there is no table, and a "dboProcessPriv" flag is added;
 * errors are logged and rethrown under the _get name.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Instance;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.dao.ProcessInstanceDAO;
import com.wm.monitor.daoimpl.ProcessInstanceDAOImpl;
import com.wm.util.Table;

import java.util.List;

public class instanceSteps {

    /**
     * Constant containing the fully qualified name of this class
     */
    public static final String PATH = "rs.imonitor.process.instanceSteps";

    /**
     * service to return list of steps for a process instance
     *
     * @param pipeline IData object containing the request params for the search
     * @throws ServiceException If the search can not be performed for some reason
     */
    public static final void _get(IData pipeline) throws ServiceException {
        IDataCursor cursor = null;
        try {
            String instanceId = MonitorUtil.getRequiredParam(pipeline, "instanceID");
            String modelId = null;
            int deployVersion = 1;

            // The DAO receives the whole pipeline, so the required id is also placed under the key
            // "instanceId".
            ValuesEmulator.put(pipeline, "instanceId", instanceId);
            ProcessInstanceDAO processInstanceDao = new ProcessInstanceDAOImpl();
            List<IData> procInstanceList = processInstanceDao.getInstanceList(pipeline);
            // Only the first match is used; an empty list throws IndexOutOfBoundsException, which
            // is rethrown by the outer catch.
            IData processInstanceIData = procInstanceList.get(0);
            // A null first entry leaves modelId null and deployVersion 1 for the step lookup.
            if (processInstanceIData != null) {
                modelId = ValuesEmulator.getString(processInstanceIData, "processKey");
                deployVersion = ValuesEmulator.getInt(processInstanceIData, "deployVersion");
            }
            Instance ins = new Instance();
            Table t = ins.getInstanceStepsNew(instanceId, modelId, deployVersion, Service.getLocale());
            cursor = pipeline.getCursor();
            IData[] steps = null;
            // A null table still yields a "steps" key, holding an empty array.
            if (t != null) {
                steps = t.getItems();
            } else {
                steps = new IData[0];
            }
            IDataUtil.put(cursor, "steps", steps);
            try {
                // Written straight to the pipeline; if the permission check throws, the flag is
                // false.
                ValuesEmulator.put(pipeline, "dboProcessPriv", Boolean.valueOf(Permissions.isPrivilegeGranted("webm.func.priv.biz.processes.dboAction")));
            } catch (Exception e) {
                ValuesEmulator.put(pipeline, "dboProcessPriv", Boolean.valueOf(false));
            }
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
