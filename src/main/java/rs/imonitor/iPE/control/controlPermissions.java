/*
 * Puts a Boolean "dboProcessPriv" into the pipeline that reflects whether the current user holds
 * the dboAction privilege, which guards the instance control services in this package.
 */
package rs.imonitor.iPE.control;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;

/**
 * get instance control permissions 
 * 
 */

public class controlPermissions 
{
	/**
	 * Used only to label the rethrown exception.
	 */
	public static final String PATH = "rs.imonitor.iPE.control.getControlPermissions";

	public static final void _get(IData pipeline) throws ServiceException {
		try {

			// check control menu privileges
			ValuesEmulator.put(pipeline, "dboProcessPriv",
					Boolean.valueOf(Permissions.isPrivilegeGranted("webm.func.priv.biz.processes.dboAction")));
					
		} catch (Exception e) {
			Debug.logError(0, 119, e.toString ());
			// The exception goes to MonitorUtil.rethrow with PATH, so a failed privilege check
			// surfaces to the caller after logging.
			MonitorUtil.rethrow(e, PATH, "_get");
		}
	}
}
