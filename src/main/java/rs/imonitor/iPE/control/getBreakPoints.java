/*
 * Fetches breakpoints by passing the caller's pipeline straight to pub.dbo.instance.dynamic
 * getBreakPoints, so its inputs and outputs are whatever that service reads and writes. Users
 * without the dboAction privilege get no call and an unchanged pipeline. Invocation failures are
 * logged and rethrown rather than turned into "responseError".
 */
package rs.imonitor.iPE.control;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;

public class getBreakPoints {
	public static final String PATH = "rs.imonitor.iPE.control.getBreakPoints";

	public static final void _get(IData input) throws ServiceException {
			try {
				final String userAction = "webm.func.priv.biz.processes.dboAction";
				if (!Permissions.isPrivilegeGranted(userAction)) {
		        	return;
		        }
					Service.doInvoke("pub.dbo.instance.dynamic", "getBreakPoints", input);					
			} catch (Exception e) {
				   Debug.logError(0, 119,
							e.toString());
				   MonitorUtil.rethrow(e, PATH, "_get");
			   }
		}
}
