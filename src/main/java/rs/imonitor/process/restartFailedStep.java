/*
 * Restarts a failed step of a process instance by handing the request to the
 * pub.dbo.instance.control restartFailedStep service. The caller must hold the DBO action
 * privilege. The JSON body's "restartFailedStep" object supplies StepId, InstanceId and StepInput,
 * and the current user's name is added as UserName. Without a body nothing is invoked and no error
 * is raised, while decoding or invocation failures are logged and rethrown.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.net.HttpInputStream;
import com.wm.util.Values;
import com.wm.util.coder.JSONCoder;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class restartFailedStep

{
	public static final String PATH = "rs.imonitor.process.restartFailedStep";

	// ---( server methods )---

	public static final void _post (IData pipeline)
        throws ServiceException, IOException
	{
		 // callers without the DBO action privilege are silently ignored
		 boolean globalScopeAllow = Permissions.isPrivilegeGranted("webm.func.priv.biz.processes.dboAction");
		 if (!globalScopeAllow)
		 {
			 return;
		 } 
		 // The calling user's name travels with the restart input as UserName.
		 String userName = Service.getUser().getName();
		HttpInputStream istream = (HttpInputStream) ValuesEmulator.get(pipeline,"contentStream");
		try
		{
			JSONCoder coder = new JSONCoder();
			if(istream!=null)
         	{
         		byte[] byteArray = IOUtils.toByteArray(istream);
         		// The body is decoded into Values, and StepInput is expected to decode as an IData
         		// document.
         		Values v = coder.decodeFromBytes(byteArray);
         		Values rsp = v.getValues("restartFailedStep");
    		String vStepId = (String) rsp.get("StepId");
    		String vInstanceId = (String) rsp.get("InstanceId");
    		IData vStepInput = (IData) rsp.get("StepInput");
    		// A new IData carries only the four fields the control service receives, rather than
    		// the whole incoming pipeline.
    		IData input =IDataFactory.create();
    		ValuesEmulator.put(input, "InstanceId", vInstanceId);
    		ValuesEmulator.put(input, "StepId", vStepId);
    		ValuesEmulator.put(input, "StepInput", vStepInput);
    		ValuesEmulator.put(input, "UserName", userName);
    		
			Debug.logDebugPlus(2, 0, 
					119,
    		        "restartFailedStep input pipeline passed from monitor: " + input);	
				
			 Service.doInvoke("pub.dbo.instance.control", 
					 "restartFailedStep", input);
         	}
		}catch(Exception e)
		{
			Debug.logError(31, 119, e.toString());
			Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
			MonitorUtil.rethrow(e,"rs.imonitor.process.restartFailedStep","_post");
		}
	}
}
