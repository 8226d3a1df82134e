/*
 * Returns the errors recorded for the process instance named by the required instanceID parameter
 * as the errors array, or an empty array when the query returns no table.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.imonitor.app.Instance;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

/**
 * Retrieves information about the errors associated with a specific instance ID. 
 * 
 * @input instanceID - ID of the process instance
 * 
 * @output errors - Errors of the process instance.
 * 
 */
public class instanceErrors {

    public final static String PATH = "rs.imonitor.process.instanceErrors";
    
    public static final void _get(IData pipeline) throws ServiceException {
    	IDataCursor cursor = null;
        
        try {
			
			String instanceId = MonitorUtil.getRequiredParam(pipeline, "instanceID");
			Table t = Instance.getInstanceErrors(instanceId);
			
            cursor = pipeline.getCursor();
            IData[] errors = null;
            
            if (t != null) {
            	errors  = t.getItems();
            }
            else {
            	errors  = new IData[0];
            }
            IDataUtil.put( cursor, "errors", errors);
        }
        catch (Exception ex) {
        	// Failures are logged twice, first a short message and then the full stack trace at
        	// debug level 4, before being passed to MonitorUtil.rethrow with PATH and the method
        	// name.
        	Debug.logError(31, 119, ex.toString()); 
            Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(ex));
            MonitorUtil.rethrow(ex, PATH, "_get" );
        } finally {
            // The cursor is non-null only once the output step was reached, so an early failure
            // skips the destroy.
            if (cursor != null) {
                cursor.destroy();
            }
        }
    }
}
