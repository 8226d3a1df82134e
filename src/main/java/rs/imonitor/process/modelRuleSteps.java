/*
 * Returns the rule steps of a process model as "ruleSteps", given "modelId" and optional
 * "modelVersion" and "deployVersion" pipeline strings. Missing versions become -1 before the
 * static Model lookup, and without a modelId no output is set.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Model;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;

public class modelRuleSteps

{
	// ---( internal utility methods )---

	final static modelRuleSteps _instance = new modelRuleSteps();

	static modelRuleSteps _newInstance() { return new modelRuleSteps(); }

	static modelRuleSteps _cast(Object o) { return (modelRuleSteps)o; }

	// ---( server methods )---

	public static final void _get (IData pipeline)
        throws ServiceException
	{
        initialize();
		
		String modelId = ValuesEmulator.getString(pipeline, "modelId");
		String modelVersion = ValuesEmulator.getString(pipeline, "modelVersion");
		String deployVersion = ValuesEmulator.getString(pipeline, "deployVersion");
		
		// Missing or empty versions are sent as -1, e.g. modelVersion "" gives -1 and "2" gives 2.
		if(modelVersion==null || modelVersion.equals("")){
			modelVersion = "-1";
		}
		if(deployVersion==null || deployVersion.equals("")){
			deployVersion = "-1";
		}
		
        IDataCursor pipelineCursor = pipeline.getCursor();
        try
        {
        	// A null modelId skips the lookup and leaves "ruleSteps" unset instead of failing.
        	if(modelId!=null){
        		// Both versions are parsed here, inside the try, so a non-numeric value throws a
        		// NumberFormatException that is logged and rethrown.
        		IData[] ruleSteps = Model.getRuleSteps(modelId, Integer.parseInt(modelVersion), 
        			Integer.parseInt(deployVersion));
				IDataUtil.put(pipelineCursor, "ruleSteps", ruleSteps);
        	}
        }catch(Exception e)
		{
        	e.printStackTrace();
			Debug.logError(31, 119, e.toString());
			Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
			MonitorUtil.rethrow(e,"rs.imonitor.process.modelRuleSteps","_get");
		}
		finally
		{
			pipelineCursor.destroy();
		}
	}

	static Model model;

	// lazily creates the shared Model
	protected static void initialize(){
		if(model == null){
			model = new Model();
		}
	}

	public static final String PATH = "rs.imonitor.process.....";
}
