/*
 * Forwards the caller's pipeline to pub.dbo.instance.dynamic playPausedStep for users holding the
 * dboAction privilege. A failure of that call becomes text in "responseError", while other errors
 * are logged and rethrown.
 */
package rs.imonitor.iPE.control;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;

public class playPausedStep {
	public static final String PATH = "rs.imonitor.iPE.control.playPausedStep";

	public static final void _post(IData input) throws ServiceException {
			try {
				final String userAction = "webm.func.priv.biz.processes.dboAction";
				if (!Permissions.isPrivilegeGranted(userAction)) {
		        	return;
		        }
				try{
					Service.doInvoke("pub.dbo.instance.dynamic", "playPausedStep", input);					
				} catch (Exception e) {
					// Set only on failure, so a successful call does not clear an earlier
					// "responseError".
					ValuesEmulator.put(input, "responseError", e.toString());
				}				
			} catch (Exception e) {
				   Debug.logError(0, 119,
							e.toString());
				   MonitorUtil.rethrow(e, PATH, "_post");
			   }

		}
}
