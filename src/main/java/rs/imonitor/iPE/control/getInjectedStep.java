/*
 * Looks up injected step IDs for an instance through Instance.getInjectedStep, using the required
 * "instanceId" and a numeric "action" code. The resulting IData array is stored under "stepIds".
 * Only users with the dboAction privilege reach the lookup, and errors are logged and rethrown.
 */
package rs.imonitor.iPE.control;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Instance;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;

public class getInjectedStep {
	public static final String PATH = "rs.imonitor.iPE.control.getInjectedStep";

	public static final void _get(IData input) throws ServiceException {
			try {
				final String userAction = "webm.func.priv.biz.processes.dboAction";
				if (!Permissions.isPrivilegeGranted(userAction)) {
		        	return;
		        }
				
				// A new Instance is created on each call, so no state is carried between requests.
				Instance instance = new Instance();
				String instanceId = 
					MonitorUtil.getRequiredParam(input, "instanceId");
				// A non-numeric action makes Integer.parseInt throw NumberFormatException.
				// That exception is logged and rethrown like a missing parameter.
				int action = 
						Integer.parseInt(MonitorUtil.getRequiredParam(input, "action"));			
				IData[] stepIds = instance.getInjectedStep(instanceId,action);
				// Whatever array getInjectedStep returns is stored unchanged.
				ValuesEmulator.put(input, "stepIds", stepIds);
				
			} catch (Exception e) {
				   Debug.logError(0, 119,
							e.toString());
				   MonitorUtil.rethrow(e, PATH, "_get");
			   }
		}
}
