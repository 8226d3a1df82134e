/*
 * Plays a step through pub.dbo.instance.dynamic playStep for users holding the dboAction
 * privilege. The caller's pipeline is forwarded with "UserName" added and is logged at debug level
 * first. Invocation failures are returned in "responseError".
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
 * play step
 * 
 */

public class playStep 
{
	public static final String PATH = "rs.imonitor.iPE.control.playStep";

	public static final void _post(IData input) throws ServiceException, IOException {
		String error = null;
		try {
			final String userAction = "webm.func.priv.biz.processes.dboAction";
			if (!Permissions.isPrivilegeGranted(userAction)) {
	        	return;
	        }			
				String userName = Service.getUser().getName();
			    ValuesEmulator.put(input, "UserName", userName);
			    Debug.logDebugPlus (4, 0, 119,
			    	        "input pipeline passed from monitor: " + input);				
				try {
					Service.doInvoke("pub.dbo.instance.dynamic", "playStep", input);					
				} catch (Exception e) {
					// The text is kept so the finally block can report it. The exception itself is
					// not rethrown.
					error = e.toString();
				}			    
		} catch (Exception e) {
			Debug.logError(31, 119, e.toString ());
			Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString (e));
			MonitorUtil.rethrow(e, PATH, "_post");
		} finally {
			// Runs on every exit, including the privilege return, so "responseError" is always set
			// and is null on success.
			ValuesEmulator.put(input, "responseError", error);
		}
	}
}
