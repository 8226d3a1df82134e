/*
 * Returns the subprocess information of one process instance, looked up by the required
 * "instanceId" pipeline value, as the pipeline array "imageMap". A null result table becomes an
 * empty array. Errors are printed, logged and passed to MonitorUtil.rethrow, and the cursor is
 * destroyed in finally only if it was opened.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.imonitor.app.Instance;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

public class instanceSubprocess

{
	public static final String PATH = "rs.imonitor.process.instanceSubprocess";

	// ---( server methods )---

	public static final void _get (IData pipeline)
        throws ServiceException
	{
        IDataCursor cursor = null;	
        try
        {
        	String instanceId = MonitorUtil.getRequiredParam(pipeline,"instanceId");
        	Table t = Instance.getSubprocessInstanceInfo(instanceId);        	
        	// The cursor is opened only after the lookup succeeds, which is why finally checks it
        	// for null.
        	cursor = pipeline.getCursor();
	        IData[] imageData =null;
	        if(t!=null){
	        	imageData = t.getItems();
	        }
	        else{
					imageData = new IData[0];
				}
	        IDataUtil.put(cursor,"imageMap",imageData);
        
        }catch(Exception e){
        	e.printStackTrace();
        	Debug.logError(0, 119, e.toString());
        	MonitorUtil.rethrow(e,"rs.imonitor.process.instanceSubprocess","_get");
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
