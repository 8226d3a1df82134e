/*
 * Asks pub.dbo.instance.dynamic cancelStep to cancel a step on the current user's behalf, but only
 * if the user holds the processes stop privilege. The caller's pipeline is forwarded with an added
 * "UserName". A failure of the invoked service comes back as text in "responseError" instead of as
 * an exception.
 */
package rs.imonitor.iPE.control;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;

/**
 * cancel step
 * 
 */

public class cancelStep 
{
	public static final String PATH = "rs.imonitor.iPE.control.cancelStep";

	public static final void _get(IData input) throws ServiceException {
		String error = null;
		try {
			final String userAction = "webm.func.priv.biz.processes.stop";
			if (!Permissions.isPrivilegeGranted(userAction)) {
	        	return;
	        }			
				String userName = Service.getUser().getName();
			    ValuesEmulator.put(input, "UserName", userName);
			    Debug.logDebugPlus (2, 0, 119,
			    	        "input pipeline passed from monitor: " + input);				
				try {
					Service.doInvoke("pub.dbo.instance.dynamic", "cancelStep", input);				
				} catch (Exception e) {
					// The failure is captured rather than propagated, so the finally block can
					// report it to the caller.
					error = e.toString();
				}			    
		} catch (Exception e) {
			Debug.logError(31, 119, e.toString ());
			Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString (e));
			MonitorUtil.rethrow(e, PATH, "_get");
		} finally {
			// The finally block runs on every exit, including the early return for a missing
			// privilege, so "responseError" is always written and is null when nothing failed.
			ValuesEmulator.put(input, "responseError", error);
		}
	}
}
