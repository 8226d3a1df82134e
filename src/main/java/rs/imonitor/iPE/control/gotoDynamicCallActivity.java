/*
 * Forwards the caller's pipeline to pub.dbo.instance.dynamic gotoCallActivity for users holding
 * the dboAction privilege. A failure of that call is returned as text in "responseError". Any
 * other error is logged and rethrown.
 */
package rs.imonitor.iPE.control;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;

public class gotoDynamicCallActivity {
	public static final String PATH = "rs.imonitor.iPE.control.gotoDynamicCallActivity";

	public static final void _post(IData input) throws ServiceException {
			String error = null;
			try {
				final String userAction = "webm.func.priv.biz.processes.dboAction";
				if (!Permissions.isPrivilegeGranted(userAction)) {
					return;
				}
				try {
					Service.doInvoke("pub.dbo.instance.dynamic", "gotoCallActivity", input);					
				} catch (Exception e) {
					// "responseError" is written only on failure. A successful call leaves any
					// earlier value in place.
					ValuesEmulator.put(input, "responseError", e.toString());
				}		

				
			} catch (Exception e) {
				   Debug.logError(0, 119,
							e.toString());
				   MonitorUtil.rethrow(e, PATH, "_post");
			   }

		}
}
