/*
 * Returns the custom business data recorded for a process step as a customData array in the
 * pipeline, formatted with the current session's locale. It runs only when the user's
 * viewCustomData setting is true, and otherwise adds nothing. Only instanceID is required. stepID
 * and both iteration values are optional.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.InstanceSteps;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

import java.util.Locale;

public class stepBusinessData {

    public static final String PATH = "rs.imonitor.process.stepBusinessData";


    public static final void _get(IData pipeline) throws ServiceException {

        IDataCursor cursor = null;

        try {

            if (Permissions.getBooleanSetting(Service.getUser().getName(), "viewCustomData")) {
                Session session = InvokeState.getCurrentSession();
                Locale locale = session.getLocale();

            /* input */
                String id = MonitorUtil.getRequiredParam(pipeline, "instanceID");
                String stepid = ValuesEmulator.getString(pipeline, "stepID");
                String siter = ValuesEmulator.getString(pipeline, "stepIteration");
                // An absent or empty iteration falls back to "-1" so that Integer.parseInt below
                // always gets text. For example, a missing stepIteration reaches the lookup as -1.
                // Non-numeric text still goes to parseInt, and the resulting NumberFormatException
                // lands in the catch block.
                if (siter == null || siter.equals("")) siter = "-1";
                String sloopiter = ValuesEmulator.getString(pipeline, "stepLoopIteration");
                if (sloopiter == null || sloopiter.equals("")) sloopiter = "-1";

            /* code */
                Table t = InstanceSteps.getStepCustomData(id, 1, stepid, Integer.parseInt(siter), Integer.parseInt(sloopiter), locale);

            /* output */
                cursor = pipeline.getCursor();

                IData[] customData = null;
                if (t != null) {
                    customData = t.getItems();
                } else {
                    // A null table becomes an empty array, so the customData key is still written.
                    customData = new IData[]{};
                }
                IDataUtil.put(cursor, "customData", customData);

            }

        } catch (Exception e) {
            // Each failure is logged twice, once as a short message and once with its stack trace,
            // and is then rethrown with this class's PATH and the method name.
            Debug.logError(31, 119, e.toString());
            Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
            MonitorUtil.rethrow(e, PATH, "_get");
        } finally {
            if (cursor != null) cursor.destroy();
        }
    }

}
