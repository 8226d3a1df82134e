/*
 * Returns the steps and business data of a process model as "processSteps" and "businessData",
 * given "modelId" and optional version strings from the pipeline. Missing versions become -1, and
 * without a modelId neither key is set.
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

public class modelSteps

{
	// ---( internal utility methods )---

	final static modelSteps _instance = new modelSteps();

	static modelSteps _newInstance() { return new modelSteps(); }

	static modelSteps _cast(Object o) { return (modelSteps)o; }

	// ---( server methods )---

	public static final void _get (IData pipeline)
        throws ServiceException
	{
        initialize();
		
		String modelId = ValuesEmulator.getString(pipeline, "modelId");
		String modelVersion = ValuesEmulator.getString(pipeline, "modelVersion");
		String deployVersion = ValuesEmulator.getString(pipeline, "deployVersion");
		
		// Empty or missing versions become "-1"; only deployVersion is parsed to int, while
		// modelVersion reaches Model as a string.
		if(modelVersion==null || modelVersion.equals("")){
			modelVersion = "-1";
		}
		if(deployVersion==null || deployVersion.equals("")){
			deployVersion = "-1";
		}
		
        IDataCursor pipelineCursor = pipeline.getCursor();
        try
        {
        	if(modelId!=null){
        		// Both lookups use the same model id and versions, and both run before either
        		// result is stored, so a failure in the second leaves neither key set.
        		IData[] allSteps = Model.getSteps(modelId, modelVersion, Integer.parseInt(deployVersion));
        		IData[] businessData = Model.getBusinessData(modelId, modelVersion, 
        			Integer.parseInt(deployVersion));
				IDataUtil.put(pipelineCursor, "processSteps", allSteps);
				IDataUtil.put(pipelineCursor, "businessData", businessData);
        	}
        }catch(Exception e)
		{
        	e.printStackTrace();
			Debug.logError(31, 119, e.toString());
			Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
			MonitorUtil.rethrow(e,"rs.imonitor.process.model","_get");
		}
		finally
		{
			pipelineCursor.destroy();
		}
	}

	/**
	 * Shared across calls; created once by initialize() on the first call and then reused.
	 */
	static Model model;

	// lazily creates the shared Model
	protected static void initialize(){
		if(model == null){
			model = new Model();
		}
	}

	public static final String PATH = "rs.imonitor.process.....";
}
