/*
 * Removes a breakpoint by forwarding the caller's pipeline to pub.dbo.instance.dynamic
 * removeBreakPoint, for users holding the dboAction privilege. A failure of that call becomes text
 * in "responseError". Other errors are printed, logged and rethrown.
 */
package rs.imonitor.iPE.control;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;

public class removeBreakPoint {
	public static final String PATH = "rs.imonitor.iPE.control.removeBreakPoint";

	public static final void _get(IData input) throws ServiceException {
				
			try {
				final String userAction = "webm.func.priv.biz.processes.dboAction";
				if (!Permissions.isPrivilegeGranted(userAction)) {
		        	return;
		        }
				
				try{
					Service.doInvoke("pub.dbo.instance.dynamic", "removeBreakPoint", input);					
				} catch (Exception ex){
					// Only invocation failures are reported this way. A privilege denial returns
					// without writing any error.
					ValuesEmulator.put(input, "responseError", ex.toString());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				   Debug.logError(0, 119,
							e.toString());
				   MonitorUtil.rethrow(e, PATH, "_get");
			   }
		}
}
