/*
 * Looks up the errors recorded for a process step iteration and writes them to the pipeline as an
 * errors array, which is empty when the lookup returns null. Only instanceID is required. stepID
 * and stepIteration are read without a required check, and no permission setting is consulted.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.InstanceSteps;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

public class stepErrors {

    public static final String PATH = "rs.imonitor.process.stepErrors";


    public static final void _get(IData pipeline) throws ServiceException {

        IDataCursor cursor = null;

        try {

            String iid = MonitorUtil.getRequiredParam(pipeline, "instanceID");
            String sid =  ValuesEmulator.getString(pipeline, "stepID");
            int siter =  ValuesEmulator.getInt(pipeline, "stepIteration");

            Table t = InstanceSteps.getStepErrors(iid, 1, sid, siter);

            cursor = pipeline.getCursor();

            IData[] errors = null;
            if (t != null) {
                errors = t.getItems();
            } else {
                errors = new IData[]{};
            }

            IDataUtil.put(cursor, "errors", errors);

        } catch (Exception e) {
            Debug.logError(31, 119, e.toString());
            Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
            MonitorUtil.rethrow(e, PATH, "_get");
        } finally {
            // Only the pipeline cursor needs closing here. It is still null when the failure comes
            // before the output step.
            if (cursor != null) cursor.destroy();
        }

    }

}
