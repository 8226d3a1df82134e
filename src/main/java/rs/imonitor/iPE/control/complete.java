/*
 * Completes a process instance through pub.dbo.instance.control complete, for users holding the
 * dboAction privilege. The caller's pipeline is forwarded with "UserName" added and is logged at
 * debug level first. Failures of the invoked service are returned as text in "responseError".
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

/**
 * complete instance
 * 
 */

public class complete 
{
	public static final String PATH = "rs.imonitor.iPE.control.complete";

	public static final void _post(IData input) throws ServiceException, IOException {
		String error = null;
		try {
			final String userAction = "webm.func.priv.biz.processes.dboAction";
			if (!Permissions.isPrivilegeGranted(userAction)) {
	        	return;
	        }			
				String userName = Service.getUser().getName();
			    ValuesEmulator.put(input, "UserName", userName);
			    Debug.logDebugPlus (2, 0, 119,
			    	        "input pipeline passed from monitor: " + input);				
				try {
					Service.doInvoke("pub.dbo.instance.control", "complete", input);					
				} catch (Exception e) {
					// The failure is kept as text so the finally block can report it.
					error = e.toString();
				}			    
		} catch (Exception e) {
			Debug.logError(31, 119, e.toString ());
			Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString (e));
			MonitorUtil.rethrow(e, PATH, "_post");
		} finally {
			// The finally block runs even after the early privilege return, so "responseError" is
			// always present and is null when nothing failed.
			ValuesEmulator.put(input, "responseError", error);
		}
	}
}
