/*
 * Fetches the control actions for one iteration of a process step and puts them into the pipeline
 * as a control array, using the current session's locale. No permission setting is checked before
 * the lookup. Any exception is logged and rethrown through MonitorUtil.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.monitor.app.InstanceSteps;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

import java.util.Locale;

public class stepControlActions {

    public static final String PATH = "rs.imonitor.process.stepControlActions";


    public static final void _get(IData pipeline) throws ServiceException {

        IDataCursor cursor = null;

        try {

                // The session comes from InvokeState. If it were null, getLocale would throw, and
                // the catch block would handle it like any other failure.
                Session session = InvokeState.getCurrentSession();
                Locale locale = session.getLocale();

            /* input */
                String iid = MonitorUtil.getRequiredParam(pipeline, "instanceID");
                String sid = MonitorUtil.getRequiredParam(pipeline, "stepID");
                // stepIteration is read as a required int here, so there is no -1 fallback for a
                // missing value as in stepBusinessData.
                int siter = MonitorUtil.getRequiredInt(pipeline, "stepIteration");

            /* code */
                Table t = InstanceSteps.getStepControl(iid, 1, sid, siter, locale);

            /* output */
                cursor = pipeline.getCursor();

                IData[] control = null;
                if (t != null) {
                    control = t.getItems();
                } else {
                    // An empty array stands in for a null table, so the control key is always set
                    // on success.
                    control = new IData[]{};
                }

                IDataUtil.put(cursor, "control", control);
           

        } catch (Exception e) {
            Debug.logError(31, 119, e.toString());
            Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
            MonitorUtil.rethrow(e, PATH, "_get");
        } finally {
            if (cursor != null) cursor.destroy();
        }
    }

}
