/*
 * Dispatches one of five instance control actions (cancel, resume, suspend, restartAll, restart),
 * taken from the required "action" parameter, to the matching pub.dbo.instance.control service. A
 * fresh IData carries only InstanceId, UserName and, for restart, StepId, so the caller's other
 * pipeline fields are not forwarded. After the call, the service's "message" is read back from
 * that private IData. The finally block copies message and responseError into the caller's
 * pipeline on every exit, so both keys are always set.
 */
package rs.imonitor.iPE.control;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;

/**
 * control process (cancel, resume, suspend, restartAll, restart)
 * 
 */

public class controlProcess 
{
	public static final String PATH = "rs.imonitor.iPE.control.controlProcess";

	public static final void _get(IData pipeline) throws ServiceException {
		
		// Private input for the invoked service. Its outputs stay here unless they are copied out
		// explicitly.
		IData 	input = IDataFactory.create();
		String message = null;
		String error = null;
		try {
			String userName = Service.getUser().getName();
			
			String instanceId = MonitorUtil.getRequiredParam(pipeline, "instanceId");
			String act = MonitorUtil.getRequiredParam(pipeline, "action");
			// StepId is optional because only the restart branch uses it.
			String stepId = ValuesEmulator.getString(pipeline, "stepId");
			
			ValuesEmulator.put(input, "InstanceId", instanceId);
			ValuesEmulator.put(input, "UserName", userName);
			
			// Call right service 
 			if (act.equals("cancel")) {

				// check cancel instance privilege 
	        	if (Permissions.isPrivilegeGranted("webm.func.priv.biz.processes.dboAction")) {
					try {
						Service.doInvoke("pub.dbo.instance.control", "cancel", input);				
					} catch (Exception e) {
						error = e.toString();
					}
					// The message is read even after a failed invoke, so it holds whatever the
					// service left in the input, possibly null.
					message = ValuesEmulator.getString(input, "message");
	        	} else {
	        		return;
	        	}
 			} else if (act.equals("resume")) {

				// check instance resume permission
	        	if (Permissions.isPrivilegeGranted("webm.func.priv.biz.processes.dboAction")) {
					try {
						Service.doInvoke("pub.dbo.instance.control", "resume", input);					
					} catch (Exception e) {
						error = e.toString();
					}
					message = ValuesEmulator.getString(input, "message");
	        	} else {
	        		return;
	        	}
 			} else if (act.equals("suspend")) {

				// check instance suspend privilege
	        	if (Permissions.isPrivilegeGranted("webm.func.priv.biz.processes.dboAction")) {
					try {
						Service.doInvoke("pub.dbo.instance.control", "suspend", input);					
					} catch (Exception e) {
						error = e.toString();
					}
					message = ValuesEmulator.getString(input, "message");
	        	} else {
	        		return;
	        	}
 			} else if (act.equals("restartAll")) {

				// check restart all instances privilege 
	        	if (Permissions.isPrivilegeGranted("webm.func.priv.biz.processes.dboAction")) {
					try {
						// The "restartAll" action maps to the service restartAllFailedSteps.
						Service.doInvoke("pub.dbo.instance.control", "restartAllFailedSteps", input);					
					} catch (Exception e) {
						error = e.toString();
					}
					message = ValuesEmulator.getString(input, "message");
	        	} else {
	        		return;
	        	}
 			} else if (act.equals("restart")) {

 				// check restart instance privilege
	        	if (Permissions.isPrivilegeGranted("webm.func.priv.biz.processes.dboAction")) {
	        		try {							  	
						// StepId is copied as read, so it may be null if the caller omitted it.
						ValuesEmulator.put(input, "StepId", stepId);
						Service.doInvoke("pub.dbo.instance.control", "restartFailedStep", input);												
	        		} catch (Exception e) {
	        			error = e.toString();
	        		}
					message = ValuesEmulator.getString(input, "message");
	        	}
 			}
		} catch (Exception e) {
			// This outer catch covers user lookup and missing required parameters. Failures of the
			// invoked services are caught in the inner blocks instead.
			Debug.logError(31, 119, e.toString ());
			Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString (e));
			MonitorUtil.rethrow(e, PATH, "_get");
		} finally {
			ValuesEmulator.put(pipeline, "message", message);
			ValuesEmulator.put(pipeline, "responseError", error);
		}
	}
}
