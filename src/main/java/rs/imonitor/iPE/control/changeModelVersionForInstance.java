/*
 * Moves a process instance to another model version through pub.dbo.instance.control
 * changeVersion, for users holding the dboAction privilege. If "ToModelVersion" is missing, the
 * active version of "ModelId" is looked up and written back, so the invoked service always
 * receives a target version. Failures of the invocation go to "responseError", and other errors
 * are logged and rethrown.
 */
package rs.imonitor.iPE.control;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Instance;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;

public class changeModelVersionForInstance {
	public static final String PATH = "rs.imonitor.iPE.control.changeModelVersionForInstance";

	public static final void _get(IData input) throws ServiceException {	    
		try {
			final String userAction = "webm.func.priv.biz.processes.dboAction";
			if (!Permissions.isPrivilegeGranted(userAction)) {
	        	return;
	        }
			String userName = Service.getUser().getName();
			
			String toModelVersion = ValuesEmulator.getString(input, "ToModelVersion");
			String modelId = ValuesEmulator.getString(input, "ModelId");
			// Null and empty string both mean "use the active version". For example,
			// ToModelVersion "" with a ModelId becomes whatever Instance.getActiveVersion returns
			// for that model.
			if (toModelVersion == null || toModelVersion.equals("")) {
				toModelVersion = Instance.getActiveVersion(modelId);
				ValuesEmulator.put(input, "ToModelVersion", toModelVersion);
			}
			ValuesEmulator.put(input, "UserName", userName);
			try {
				Service.doInvoke("pub.dbo.instance.control", "changeVersion", input);					
			} catch (Exception e) {
				// "responseError" is set only when the invocation fails. Nothing clears an
				// existing value on success.
				ValuesEmulator.put(input, "responseError", e.toString());
			}
		} catch (Exception e) {
			   e.printStackTrace();
			   Debug.logError(0, 119,
						e.toString());
			   MonitorUtil.rethrow(e, PATH, "_get");
		   }
	}
}
