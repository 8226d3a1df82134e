/*
 * Looks up the steps of one process instance, filtered by status, and returns them in the pipeline
 * as "steps". The query comes from a JSON request body under "stepQuery". When there is no body,
 * it comes from the pipeline's own "stepQuery" document instead. Both branches leave the same
 * JSONObject shape, with "status" as a JSONArray, so the parsing after them is shared. Failures
 * are logged and passed to MonitorUtil.rethrow, and the cursor opened for the result is destroyed
 * in finally.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Instance;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.net.HttpInputStream;
import com.wm.util.Table;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class instanceStepsForStatus

{
	public static final String PATH = "rs.imonitor.process.instanceStepsForStatus";

	// ---( server methods )---

	public static final void _post (IData pipeline)
        throws ServiceException
	{
		HttpInputStream istream = (HttpInputStream) ValuesEmulator.get(pipeline,"contentStream");
		IDataCursor cursor = null;
		IData data = null;
		try 
		{   	
        	JSONObject processInstance = null;
               
    		if(istream!=null)
    		{
    			// The whole body is read, decoded with the platform default charset, trimmed and
    			// parsed; the top-level object must hold a "stepQuery" object.
    			byte[] byteArray = IOUtils.toByteArray(istream);
    			String jsonRAW = new String(byteArray).trim();
    			JSONObject instanceSearchQuery = (JSONObject) new JSONParser().parse(jsonRAW);
    			processInstance = (JSONObject) instanceSearchQuery.get("stepQuery");
    			Debug.logDebugPlus(2, 0, 119, "instanceStepsForStatus._post pipeline: " + processInstance);
    		}
    		else
    		{
    			// Without a body, the query is the pipeline's "stepQuery" document, read as the body is.
    			processInstance = new JSONObject((Map) ValuesEmulator.get(pipeline, "stepQuery"));
    			// The pipeline holds status as an Object array, so it is copied into a JSONArray
    			// to match the body branch and the cast further down; with no status the array is
    			// empty.
    			JSONArray sts = new JSONArray();
    			if (processInstance.get("status") != null)
    				sts.addAll(Arrays.asList((Object[]) processInstance.get("status")));
    			processInstance.put("status", sts);
    		}
    		
    		String instanceId = (String) processInstance.get("instanceID");
    		String modelId = (String) processInstance.get("modelID");
    		String depV = String.valueOf(processInstance.get("deployVersion"));
    		// A missing or non-numeric deployVersion falls back to 1, e.g. null or "abc" gives 1
    		// and "3" or 3 gives 3.
    		int deployVersion = 1;
    		int[] status=null;
    		try {
    			deployVersion = Integer.parseInt(depV);
    		} catch (Exception e) {
    			deployVersion = 1;
    		}
    		JSONArray sts = (JSONArray) processInstance.get("status");
    		// An empty or missing status list leaves status null instead of a zero-length array,
    		// e.g. [] gives null and [2, 5] gives {2, 5}.
    		if (sts != null && sts.size()>0) {
    			status = new int[sts.size()];
    			for (int i=0; i < sts.size(); i++) {
    				try {
    					// Entries are expected as Long values, the type JSONParser yields for
    					// whole numbers, and are narrowed to int here.
    					status[i] = ((Long) sts.get(i)).intValue();
    				} catch (NumberFormatException e) {
    					continue;
    				}   				
    			}
    		}
    		Table t = Instance.getAllStepsSimple(instanceId, modelId, deployVersion, status, Service.getLocale());	
					
			cursor = pipeline.getCursor();
	        IData[] steps =null;
	        // A null table becomes an empty array, so a successful call always sets "steps".
	        if(t!=null){
	        	steps = t.getItems();
	        }
	        else{
	        	steps = new IData[0];
				}
	        IDataUtil.put(cursor,"steps",steps);
        } 
		catch (Exception e) 
		{
			Debug.logError(31, 119, e.toString());
			Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
			MonitorUtil.rethrow(e,"rs.imonitor.process.instanceStepsForStatus","_post");
		} 
		finally
		{
			if(cursor!=null)
			{
				cursor.destroy();
			}
		}
	}
}
