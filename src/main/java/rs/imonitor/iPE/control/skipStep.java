/*
 * Skips a step of a process instance by invoking the skipStep service of pub.dbo.instance.dynamic,
 * after checking the business-process action privilege and adding the current user's name to the
 * pipeline. The outcome is reported through responseError.
 */
package rs.imonitor.iPE.control;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;

import java.io.IOException;

public class skipStep {

    public static final String PATH = "rs.imonitor.iPE.control.skipStep";

	public static final void _post(IData pipeline) throws ServiceException,IOException{
        String responseError = null;

      try {
       	/* Determine if the user is authorized to perform business process actions */
       	if( !Permissions.isPrivilegeGranted( "webm.func.priv.biz.processes.dboAction" ) )
       		return;

       	// UserName is placed in the pipeline before the invoke so the dynamic service receives it
       	// with the other inputs.
       	String userName = Service.getUser().getName();
    	ValuesEmulator.put(pipeline, "UserName", userName);
		
        Debug.logDebugPlus(4, 0, 119, "input pipeline passed from monitor: " + pipeline);
            
      	try { 
       		Service.doInvoke("pub.dbo.instance.dynamic", "skipStep", pipeline);
       			
       	} catch (Exception ex) {
       		// A failed invoke is not thrown; its text is kept for the finally block, which also
       		// runs on the early return for a missing privilege, leaving responseError null there
       		// and on success.
       		responseError = ex.toString();
       	}
     }
     catch (Exception ex) {
    	Debug.logError(31, 119, ex.toString());
    	Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(ex));
        
    	MonitorUtil.rethrow(ex, PATH, "_post");
    	} finally {
    		// Set response from performing the action
    		ValuesEmulator.put(pipeline, "responseError", responseError);
	}
}
}
