/*
 * Fetches the stored pipeline of a process step through Model and returns it under the stepInput
 * key. The inputs are named instanceId and stepId, cased differently from the instanceID and
 * stepID keys read by the other step services.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Model;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;

public class stepPipeline {

    public static final String PATH = "rs.imonitor.process.stepPipeline";


    public static final void _get(IData pipeline) throws ServiceException {

        IDataCursor cursor = null;

        try {

            String iid = MonitorUtil.getRequiredParam(pipeline, "instanceId");
            String sid = MonitorUtil.getRequiredParam(pipeline, "stepId");

            IData stepPipe   = Model.getStepPipeline(iid, sid);

            // The two ID inputs are still needed for getStepPipeline above. After that lookup they
            // are removed, so the caller gets stepInput back without them.
            ValuesEmulator.remove(pipeline, "instanceId");
            ValuesEmulator.remove(pipeline, "stepId");

        /* output */
            cursor = pipeline.getCursor();

            IDataUtil.put(cursor, "stepInput", stepPipe);

        } catch (Exception e) {
            Debug.logError(31, 119, e.toString());
            Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
            MonitorUtil.rethrow(e, PATH, "_get");
        } finally {
            if (cursor != null) cursor.destroy();
        }

    }

}
