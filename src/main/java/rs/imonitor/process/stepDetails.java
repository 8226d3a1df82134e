/*
 * Builds a detail record for one iteration of a process step and returns it in the pipeline as
 * stepDetails, a one-element array. The record holds the step data from InstanceSteps with a
 * statusDecode value added. It also holds two flags, processResubmit and pipelineEdit, taken from
 * the user's permission settings and stored as the strings "true" or "false". All four inputs are
 * required. status and stepIteration arrive as strings and are parsed to ints before the lookup.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.InstanceSteps;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.db.DbUtil;

import java.util.Locale;

public class stepDetails {

    public static final String PATH = "rs.imonitor.process.stepDetails";


    public static final void _get(IData pipeline) throws ServiceException {

        IDataCursor cursor = null;

        try {

            Session session = Service.getSession();
            Locale locale = session.getLocale();

            boolean resubmitted = false;

        /* input */
            String id = MonitorUtil.getRequiredParam(pipeline, "instanceID");
            String stepid =  MonitorUtil.getRequiredParam(pipeline, "stepID");
            String stepStatus =  MonitorUtil.getRequiredParam(pipeline, "status");
            String stepiter =  MonitorUtil.getRequiredParam(pipeline, "stepIteration");
            
            // Logs the lookup arguments, including the constant "1" that matches the literal 1
            // passed to getStepDetails.
            Debug.logDebugPlus(4, 70, 119, new String []{id, "1", stepid, stepiter});
        
            // Both values are parsed before any lookup, so non-numeric status or iteration text
            // throws NumberFormatException into the catch block and no query runs.
            int iStepStatus = Integer.parseInt(stepStatus);
            int siter = Integer.parseInt(stepiter);
        /* code */
            IData stepData = InstanceSteps.getStepDetails(id, 1, stepid, siter, iStepStatus, locale, resubmitted, session);
            // statusDecode is derived from the same parsed status that was passed to the lookup,
            // and it is written into stepData itself.
            ValuesEmulator.put(stepData, "statusDecode", DbUtil.getStatusDecode(iStepStatus));

            IData stepDetails = IDataFactory.create();
            IDataCursor stepCursor = stepDetails.getCursor();
            IDataUtil.put(stepCursor, "stepData",stepData);
            IDataUtil.put(stepCursor, "processResubmit",String.valueOf(Permissions.getBooleanSetting(Service.getUser().getName(), "processResubmit")));
            IDataUtil.put(stepCursor, "pipelineEdit",String.valueOf(Permissions.getBooleanSetting(Service.getUser().getName(), "processEdit")));
            // This inner cursor belongs to stepDetails. It is closed here because the finally
            // block only handles the pipeline cursor.
            stepCursor.destroy();
            
        /* output */
            cursor = pipeline.getCursor();
            IDataUtil.put(cursor, "stepDetails", new IData[]{stepDetails});

        } catch (Exception e) {
            Debug.logError(31, 119, e.toString());
            Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
            MonitorUtil.rethrow(e, PATH, "_get");
        } finally {
            if (cursor != null) cursor.destroy();
        }

    }

}
