/*
 * Three pipeline services read data for one deployed model, chosen by modelID and deployVersion:
 * its steps, its transitions, or its table of step IDs and names. Each returns the Table under
 * "modelSteps", "modelTransitions" or "stepNames". Each service applies the same gate first. When
 * Permissions.dlsEnabled is set, the current user's "modelFilter" allowance list must contain
 * "INCLUDEALL" or the model ID, otherwise the service returns without writing anything. On
 * failure, each service puts a formatted "message" into the pipeline, logs the error and hands the
 * exception to MonitorUtil.rethrow with PATH and the method name.
 */
package pub.monitor.process;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.ModelSteps;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.common.util.PkgUtil;
import com.wm.util.Table;

import java.util.List;

public class modelSteps {
	
    /**
     * Service path that labels exceptions passed to MonitorUtil.rethrow.
     */
    public static final String PATH = "pub.monitor.process.modelSteps";

    public static final void getModelSteps(IData inputPipeline) throws ServiceException {
    	String message = null;
	      try {
	           InvokeState.getCurrentSession();
	           String modelID = MonitorUtil.getRequiredParam(inputPipeline, "modelID");
	           int deployVersion = ValuesEmulator.getInt(inputPipeline, "deployVersion");
	           
		       List allow = null;
		       // The allowance list is fetched only when DLS is on, so with DLS off no user lookup
		       // happens at all.
		       if (Permissions.dlsEnabled)
		           allow = Permissions.getFilterAllowance("User", Service.getUser().getName(), "modelFilter");
		    
			   // Example: with DLS on and an allowance of ["M1"], modelID "M1" passes and "M2" is
			   // skipped silently. A null allowance list passes nothing, and DLS off passes every
			   // model.
			   if (!Permissions.dlsEnabled || (allow != null && (allow.contains("INCLUDEALL") || allow.contains(modelID)))) {
	    
				    Table steps = ModelSteps.getModelSteps(modelID, deployVersion);
					// An empty table is treated like null, so the output key is left absent rather
					// than holding zero rows; callers should test for the key's presence.
					if (steps != null && steps.getRowCount()>0)
						ValuesEmulator.put(inputPipeline, "modelSteps", steps);
	           }		
	      } catch (Exception e) {
	    	 // Message code 19 wraps the exception text. The pipeline gets this message before the
	    	 // rethrow, so it survives if the caller inspects the pipeline.
	    	 message = PkgUtil.msg(19, e.toString());
			 ValuesEmulator.put(inputPipeline, "message", message);      	  
	    	 Debug.logError(4, 119, e.toString());
	         MonitorUtil.rethrow(e, PATH, "getModelSteps");
	      }
    }

    /**
     * Same DLS gate and empty-result rule as getModelSteps, but it reads the model's transitions
     * and writes them to "modelTransitions".
     */
    public static final void getModelTransitions(IData inputPipeline) throws ServiceException {
	      try {
	    	   String modelID = MonitorUtil.getRequiredParam(inputPipeline, "modelID");
	           int deployVersion = ValuesEmulator.getInt(inputPipeline, "deployVersion");
	           
		       List allow = null;
		       if (Permissions.dlsEnabled)
		           allow = Permissions.getFilterAllowance("User", Service.getUser().getName(), "modelFilter");
		    
			   if (!Permissions.dlsEnabled || (allow != null && (allow.contains("INCLUDEALL") || allow.contains(modelID)))) {
	    
				    Table steps = ModelSteps.getModelTransitions(modelID, deployVersion);
					if (steps != null && steps.getRowCount()>0)
						ValuesEmulator.put(inputPipeline, "modelTransitions", steps);
	           }		
	      } catch (Exception e) {
	    	 // Code 911 is used for both the message and the log entry here, and only the
	    	 // exception text is included.
	    	 String message = PkgUtil.msg(911, e.toString());      	  
			 ValuesEmulator.put(inputPipeline, "message", message);      	  	    	  
	    	 Debug.logError(911, 119, e.toString());
	         MonitorUtil.rethrow(e, PATH, "getModelTransitions");
	      }
      }
    
    public static final void getStepIDNames(IData inputPipeline) throws ServiceException {
    	// modelID is declared outside the try so the catch can include it in message 914. If
    	// getRequiredParam itself fails, the message carries a null model ID.
    	String modelID = null;
    	
	      try {
	    	  modelID = MonitorUtil.getRequiredParam(inputPipeline, "modelID");
	           int deployVersion = ValuesEmulator.getInt(inputPipeline, "deployVersion");
	           
		       List allow = null;
		       if (Permissions.dlsEnabled)
		           allow = Permissions.getFilterAllowance("User", Service.getUser().getName(), "modelFilter");
		    
			   if (!Permissions.dlsEnabled || (allow != null && (allow.contains("INCLUDEALL") || allow.contains(modelID)))) {
	    
				    Table steps = ModelSteps.getStepIDNames(modelID, deployVersion);
					if (steps != null && steps.getRowCount()>0)
						ValuesEmulator.put(inputPipeline, "stepNames", steps);
	           }		
	      } catch (Exception e) {
	    	 String message = PkgUtil.msg(914, new String[] {modelID, e.toString()});      	  
			 ValuesEmulator.put(inputPipeline, "message", message);      	  	    	  
	    	 Debug.logError(914, 119, modelID, e.toString());
	         MonitorUtil.rethrow(e, PATH, "getStepIDNames");
	      }
      }
}
