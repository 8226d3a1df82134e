/*
 * Returns the run history of a process step as a history array in the pipeline, but only when the
 * user's viewStatus setting is true. Depending on the loopIter input, it chooses between a
 * per-loop history and a plain step history. The lookup goes through Instance rather than
 * InstanceSteps.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Instance;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

import java.util.Locale;

public class stepHistory {

    public static final String PATH = "rs.imonitor.process.stepHistory";


    public static final void _get(IData pipeline) throws ServiceException {

        IDataCursor cursor = null;

        try {

            Session session = Service.getSession();
            Locale locale = session.getLocale();

            /* security check */
            if (Permissions.getBooleanSetting(Service.getUser().getName(), "viewStatus")) {

            /* input */
                String id = MonitorUtil.getRequiredParam(pipeline, "instanceID");
                String stepid = MonitorUtil.getRequiredParam(pipeline, "stepID");
                // The third arguments supply defaults of 1 for iteration and 0 for loopIter. A
                // request carrying only the two IDs therefore gets the plain history of iteration
                // 1.
                Integer iter = ValuesEmulator.getInt(pipeline, "iteration", 1);
                Integer loop = ValuesEmulator.getInt(pipeline, "loopIter", 0);

            /* code */
                Table t = null;

                // Only a positive loopIter selects the loop history. For example, loopIter 2 with
                // iteration 1 queries loop 2 of iteration 1, while 0 or a negative value falls
                // back to getStepHistory.
                if (loop.intValue() > 0) {
                    t = Instance.getStepLoopHistory(id, stepid, iter, loop);
                } else {
                    t = Instance.getStepHistory(id, stepid, iter);
                }

            /* output */
                cursor = pipeline.getCursor();

                IData[] history = null;
                if (t != null) {
                    history = t.getItems();
                } else {
                    // A null table becomes an empty array, so a permitted request always writes
                    // the history key.
                    history = new IData[]{};
                }

                IDataUtil.put(cursor, "history", history);

            }

        } catch (Exception e) {
            Debug.logError(31, 119, e.toString());
            Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
            MonitorUtil.rethrow(e, PATH, "_get");
        } finally {
            if (cursor != null) cursor.destroy();
        }

    }

}
