/*
 * Forwards a set-breakpoint request for a process instance to the pub.dbo.instance.dynamic
 * service, passing the caller's pipeline as its input, but only when the user holds the
 * business-process action privilege.
 */
package rs.imonitor.iPE.control;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;

public class setBreakPoint {

    public static final String PATH = "rs.imonitor.iPE.control.setBreakPoint";

    public static final  void _get(IData pipeline) throws ServiceException {
      	try {
   	    	/* Determine if the user is authorized to perform business process actions */
           	if( !Permissions.isPrivilegeGranted( "webm.func.priv.biz.processes.dboAction" ) )
           		return;

            //call the webMethods "setBreakPoint" service
            try { 
            	// The invoked service receives the whole pipeline as input; a failure here is not
            	// thrown but reported to the caller as responseError text.
            	Service.doInvoke("pub.dbo.instance.dynamic", "setBreakPoint", pipeline);
            }
            catch (Exception ex) {
            	ValuesEmulator.put(pipeline, "responseError", ex.toString());
            }
       	}
       	catch (Exception ex) {
       		ex.printStackTrace();
       		Debug.logError(0, 119, ex.toString());
    		MonitorUtil.rethrow(ex, PATH, "_get");
    	}
	}
}
