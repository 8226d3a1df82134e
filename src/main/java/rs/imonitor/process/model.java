/*
 * Returns every process model as the pipeline array "processTypes". Each call first makes sure the
 * shared static Model exists, then queries it. Errors are printed, logged and passed to
 * MonitorUtil.rethrow, and the cursor is always destroyed.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.imonitor.app.Model;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;

public class model

{
	// ---( internal utility methods )---

	final static model _instance = new model();

	static model _newInstance() { return new model(); }

	static model _cast(Object o) { return (model)o; }

	// ---( server methods )---

	public static final void _get (IData pipeline)
        throws ServiceException
	{
		initialize();
		
        IDataCursor pipelineCursor = pipeline.getCursor();
        try
        {
        	// Here model names the static Model field, since a variable takes precedence over the
        	// class of the same name, so initialize() must have run.
        	IData[] allModels = model.getAllModels();
			IDataUtil.put(pipelineCursor, "processTypes", allModels);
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

	static Model model;

	// lazily creates the shared Model
	protected static void initialize(){
		if(model == null){
			model = new Model();
		}
	}

	public static final String PATH = "rs.imonitor.process.....";
}
