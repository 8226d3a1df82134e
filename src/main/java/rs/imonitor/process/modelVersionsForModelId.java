/*
 * Lists the versions of one process model as "modelVersions". "modelId" is required through
 * MonitorUtil.getRequiredParam, while "modelVersion" is optional and passed on as read, possibly
 * null. A null table becomes an empty array. Errors are logged and rethrown, and the cursor,
 * opened only after the lookup, is destroyed if it exists.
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
import com.wm.util.Table;

public class modelVersionsForModelId

{
	public static final String PATH = "rs.imonitor.model.modelVersionsForProcessKey";

	// ---( server methods )---

	public static final void _get (IData pipeline)
        throws ServiceException
	{
        IDataCursor cursor = null;	
		try
        {
			String processKey = MonitorUtil.getRequiredParam(pipeline, "modelId");		
			String modelVersion = ValuesEmulator.getString(pipeline,"modelVersion");
        	Table t = Model.getModelVersions(processKey, modelVersion);
        	cursor = pipeline.getCursor();
	        IData[] versions = null;
	        // Returning an empty array instead of null keeps "modelVersions" present after any
	        // successful call.
	        if(t!=null){
	        	versions =t.getItems();
	        }
	        else{
					versions = new IData[0];
				}
	        IDataUtil.put(cursor,"modelVersions",versions);
        }catch(Exception e)
		{
			Debug.logError(31, 119, e.toString());
			Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
			MonitorUtil.rethrow(e,"rs.imonitor.model.modelVersionsForProcessKey","_get");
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
