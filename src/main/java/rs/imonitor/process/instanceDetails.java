/*
 * Loads a process instance by the instanceId pipeline value. When it exists, the code adds its
 * record as instanceDetails, whether the user holds the business-process action privilege as
 * dboProcessPriv, its parent instances as parentIdList and its errors as errors. When no instance
 * is found, the pipeline gets none of these keys.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Instance;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

public class instanceDetails {
	
    public static final String PATH = "rs.imonitor.process.instanceDetails";

    public static final  void _get(IData pipeline) throws ServiceException {
        IDataCursor cursor = null;
    	// Read as instanceId, not instanceID as in the other process services; a missing value is
    	// passed to the instance lookup unchecked.
    	String instanceId = ValuesEmulator.getString(pipeline, "instanceId");
    
        try {
       		IData processInstanceIData = Instance.getInstance(instanceId);
       		
       		if (processInstanceIData != null) {
    			cursor = pipeline.getCursor();
    			IDataUtil.put(cursor, "instanceDetails", processInstanceIData);
				// determine whether the user has the priv to perform biz
				// process actions ...
				try {
					ValuesEmulator.put(pipeline, "dboProcessPriv", Boolean.valueOf(Permissions.isPrivilegeGranted("webm.func.priv.biz.processes.dboAction")));
				} catch (Exception e) {
					// Any failure in the privilege check is treated as no privilege rather than
					// aborting the whole response.
					ValuesEmulator.put(pipeline, "dboProcessPriv",Boolean.valueOf(false));
				}
				
				// get instance parent list...
				IData[] parentList = Instance.getParentInstances((String)ValuesEmulator.get(processInstanceIData, "instanceId"));
				IDataUtil.put(cursor, "parentIdList", parentList);
				
				Table t = Instance.getInstanceErrors(instanceId);

		            // The cursor is destroyed and a fresh one taken before writing errors; the
		            // finally block then destroys this second cursor.
		            cursor.destroy();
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
        }
        catch (Exception e)
        {
        	Debug.logError( 31, 119, e.toString() );
        	Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
            MonitorUtil.rethrow(e, PATH, "_get" );
        } finally {
            if (cursor != null) {
                cursor.destroy();
            }
        }
	}
}
