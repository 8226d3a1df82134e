/*
 * Returns the activity log entries of one process step iteration in the pipeline as an
 * activityLogs array. The instance ID, step ID and iteration are read from the pipeline and passed
 * to InstanceSteps. All of this runs only when the calling user's viewActivityLog setting is true;
 * otherwise the pipeline gets no activityLogs entry at all. Any exception is logged and handed to
 * MonitorUtil.rethrow.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.InstanceSteps;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

public class stepActivityLogs {

    public static final String PATH = "rs.imonitor.process.stepActivityLogs";


    public static final void _get(IData pipeline) throws ServiceException {

        IDataCursor cursor = null;

        try {

            if (Permissions.getBooleanSetting(Service.getUser().getName(), "viewActivityLog")) {
            /* input */
                String iid = MonitorUtil.getRequiredParam(pipeline, "instanceID");
                String sid = MonitorUtil.getRequiredParam(pipeline, "stepID");
                Integer iter = ValuesEmulator.getInt(pipeline, "iteration");

            /* code */
                Table t = InstanceSteps.getStepActivityLogs(iid, 1, sid, iter);

            /* output */
                cursor = pipeline.getCursor();

                IData[] activityLog = null;
                if (t != null) {
                    activityLog = t.getItems();
                } else {
                    // A null table is turned into an empty array, so a granted request still puts
                    // an activityLogs key into the pipeline.
                    activityLog = new IData[]{};
                }

                IDataUtil.put(cursor, "activityLogs", activityLog);
            }

        } catch (Exception e) {
            Debug.logError(31, 119, e.toString());
            Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
            MonitorUtil.rethrow(e, PATH, "_get");
        } finally {
            // cursor stays null when the failure comes before the output step, so only a cursor
            // that was opened gets destroyed.
            if (cursor != null) cursor.destroy();
        }
    }

}
