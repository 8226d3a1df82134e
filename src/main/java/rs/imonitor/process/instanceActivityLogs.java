/*
 * Returns the activity log entries of one process instance as the activityLogs array. Step names
 * come from the pipeline's stepNames map. When that map is missing or empty, they are looked up
 * for the instance in the session's locale. The names are then passed with the instance ID to the
 * activity log query.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Instance;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

import java.util.HashMap;
import java.util.Locale;

public class instanceActivityLogs {
    
    public final static String PATH = "rs.imonitor.process.instanceActivityLogs";
    
    public static final void _get(IData pipeline) throws ServiceException {
    	IDataCursor cursor = null;
        
        try {
        	String instanceId = MonitorUtil.getRequiredParam(pipeline, "instanceID");
        	
        	HashMap<String, String> names = (HashMap<String, String>) ValuesEmulator.get(pipeline, "stepNames");
        	
        	// look up the step names when the caller did not pass them
        	if(names == null || (names != null && names.size() < 1)) {
        		// The lookup needs the current session only for its locale, so the step names come
        		// back in the session's language.
        		Session session = InvokeState.getCurrentSession();
    			Locale locale = session.getLocale(); 
            	IData idata = Instance.getInstanceSteps(instanceId, locale);
            	names = (HashMap<String, String>) ValuesEmulator.get(idata, "stepNames");
        	}
        	
        	Table t = Instance.getInstanceActivityLogs(instanceId, names);

            // Add results to output
        	ValuesEmulator.remove(pipeline, "instanceSteps");
            cursor = pipeline.getCursor();
            IData[] activityLogs = null;
            
            // A null table from the query yields an empty activityLogs array rather than a missing
            // key, so callers can iterate the result without a null check.
            if (t != null) {
            	activityLogs  = t.getItems();
            }
            else {
            	activityLogs  = new IData[0];
            }
            IDataUtil.put( cursor, "activityLogs", activityLogs);
            
        } catch (Exception ex) {
        	Debug.logError(31, 119, ex.toString()); 
            Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(ex));
            MonitorUtil.rethrow(ex, PATH, "_get" );
        } finally {
            if (cursor != null) {
                cursor.destroy();
            }
        }
    }
}
