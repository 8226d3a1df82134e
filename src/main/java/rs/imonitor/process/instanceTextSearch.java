/*
 * Runs a text search over process instances and returns overall counts, per-model counts and
 * matching instances as the pipeline document "instances". The query comes either from a JSON body
 * under "instanceParameterQuery", converted into a pipeline by ProcessInstanceUtil, or from the
 * pipeline's "instanceParameterQuery" document. In the second case its fields are normalized with
 * defaults into a fresh IData. The resulting IData is passed to Instance.getInstanceTextSearch,
 * and its results are copied into one result document. The local pipeline variable is reassigned
 * along the way, so the result is written through caller, which keeps the original.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Instance;
import com.wm.imonitor.app.InstanceCountData;
import com.wm.imonitor.app.InstancesContainer;
import com.wm.imonitor.app.ModelInstancesContainer;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.util.ProcessInstanceUtil;
import com.wm.net.HttpInputStream;

import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class instanceTextSearch

{
	public static final String PATH = "rs.imonitor.process.instanceTextSearch";

	// ---( server methods )---

	public static final void _post (IData pipeline)
        throws ServiceException
	{
		HttpInputStream istream = (HttpInputStream) ValuesEmulator.get(pipeline,"contentStream");
		IDataCursor cursor = null;
		// Keeps the incoming pipeline, since pipeline is later pointed at the query data and the
		// result must go back to the caller.
		IData caller = pipeline;
		IData data = null;
		try 
		{
		
        	JSONObject processInstance = null;
               
    		if(istream!=null)
    		{
    			byte[] byteArray = IOUtils.toByteArray(istream);
    			String jsonRAW = new String(byteArray).trim();
    			JSONObject instanceSearchQuery = (JSONObject) new JSONParser().parse(jsonRAW);
    			processInstance = (JSONObject) instanceSearchQuery.get("instanceParameterQuery");
    			Debug.logDebugPlus(2, 0, 119, "instanceParameterSearch._post pipeline: " + pipeline);
    			// The converted query replaces pipeline and is passed to the search as is, without
    			// the defaults the other branch applies.
    			pipeline = ProcessInstanceUtil.getPipelineFromParamJson(pipeline, processInstance);
    		}		
    		else{
    		 
    			data =  IDataFactory.create();   			
	    		pipeline = (IData)ValuesEmulator.get(pipeline,"instanceParameterQuery");
				String match = ValuesEmulator.getString(pipeline, "matchString");
				ValuesEmulator.put(data,"matchString", match);
				try{
					// A missing or non-numeric fromDate falls back to 1, e.g. "abc" gives 1 and
					// "1700" gives 1700.
					long fromdate = Long.parseLong(ValuesEmulator.getString(pipeline, "fromDate"));
					ValuesEmulator.put(data, "fromDate", Long.valueOf(fromdate));
				}
				catch(NumberFormatException e){
					ValuesEmulator.put(data, "fromDate", Long.valueOf(1));
				}
				try{
					// A missing or non-numeric toDate falls back to 0.
					long todate = Long.parseLong(ValuesEmulator.getString(pipeline, "toDate"));
					ValuesEmulator.put(data, "toDate", Long.valueOf(todate));
				}
				catch(NumberFormatException e){
					ValuesEmulator.put(data, "toDate", Long.valueOf(0));
				}
				// pageNumber defaults to -1 and pageSize to 10 when absent or unreadable.
				int pageNumber=-1;
				try{
					pageNumber = ValuesEmulator.getInt(pipeline, "pageNumber");
				}catch (Exception e){
					pageNumber=-1;
				}
				ValuesEmulator.put(data, "pageNumber", pageNumber);
				
				int pageSize=10;
				try
				{
					pageSize=ValuesEmulator.getInt(pipeline, "pageSize");
				}
				catch(Exception e)
				{
					pageSize=10;
				}
				                     
                ValuesEmulator.put(data, "pageSize", pageSize);
                             
                int maxRows=0;                 
                try{
                 	// maxRows must be a String holding a number; anything else, including a
                 	// missing value, leaves 0.
                 	maxRows = Integer.parseInt((String)ValuesEmulator.get(pipeline, "maxRows"));
               	}catch(Exception e){
                 	maxRows=0;
            	}
             
            	ValuesEmulator.put(data, "maxRows", maxRows);
				int status=-1;
				// The search receives status as a one-element int array; with no status list, or
				// an empty one, it holds -1, and with entries 2 then 4 it holds 4.
				int [] s=new int[1];
				try{
					// only the last entry of the status list is kept
					IData [] st=(IData[])ValuesEmulator.get(pipeline, "status");
					for(int i=0; i<st.length; i++){
					status=ValuesEmulator.getInt(st[i], "status");
					}
				}catch(Exception e){
					status=-1;
				}
				s[0]=status;
				ValuesEmulator.put(data, "status", s);
				
				String [] processKey = ValuesEmulator.getStringArray(pipeline, "processKey");
				// processKey is set only when at least one key is given, so an empty array is not
				// passed on.
				if(processKey!=null && processKey.length>0)
					ValuesEmulator.put(data,"processKey", processKey);
				pipeline = data;
			}
			Debug.logDebugPlus(4, 0, 119, "pipeline "+pipeline);
             
			Instance instance = new Instance();		
		 		          
			ModelInstancesContainer procInstanceList = instance.getInstanceTextSearch(pipeline);
			int total = 0, running = 0, completed=0, needsAttention=0, canceled=0, terminated=0, interrupted=0, suspended=0;
			InstanceCountData icd = procInstanceList.getInstanceCount();
			// Without overall count data all totals stay 0.
			if (icd != null) {
				total = icd.getAll();
				running = icd.getRunning();
				completed = icd.getCompleted();
				needsAttention = icd.getNeedsAttention();
				canceled = icd.getCanceled();
				terminated = icd.getTerminated();
				interrupted = icd.getInterrupted();
				suspended = icd.getSuspended();
			}
			
			List <InstancesContainer> conts = procInstanceList.getContainers();
			// One summary document per container, in container order, each with its model identity
			// and its own status counts.
			IData[] models = new IData[conts.size()];
			int i=0;
			for (InstancesContainer c : conts) {
				IData cs = IDataFactory.create();
				InstanceCountData d = c.getInstanceCountData();
				IData[] instances = c.getInstances();
				ValuesEmulator.put(cs, "processLabel", d.getProcessLabel());
				ValuesEmulator.put(cs, "processKey", d.getModelId());
				ValuesEmulator.put(cs, "modelVersion", d.getModelVersion());
				ValuesEmulator.put(cs, "processPath", d.getProcessPath());
				ValuesEmulator.put(cs, "total", d.getAll());
				ValuesEmulator.put(cs, "running", d.getRunning());
				ValuesEmulator.put(cs, "completed", d.getCompleted());
				ValuesEmulator.put(cs, "needsAttention", d.getNeedsAttention());
				ValuesEmulator.put(cs, "canceled", d.getCanceled());
				ValuesEmulator.put(cs, "interrupted", d.getInterrupted());
				ValuesEmulator.put(cs, "suspended", d.getSuspended());
				ValuesEmulator.put(cs, "terminated", d.getTerminated());
				models[i] = cs;
				i++;
			}
			
			IData mod = IDataFactory.create();
			ValuesEmulator.put(mod, "total", total);
			ValuesEmulator.put(mod, "running", running);
			ValuesEmulator.put(mod, "completed", completed);
			ValuesEmulator.put(mod, "needsAttention", needsAttention);
			ValuesEmulator.put(mod, "canceled", canceled);
			ValuesEmulator.put(mod, "interrupted", interrupted);
			ValuesEmulator.put(mod, "suspended", suspended);
			ValuesEmulator.put(mod, "terminated", terminated);
			ValuesEmulator.put(mod, "models", models);
			// The instance list is taken from the top-level container, next to the totals and the
			// per-model summaries.
			ValuesEmulator.put(mod, "instances", procInstanceList.getInstances());

			cursor = caller.getCursor();
			IDataUtil.put(cursor,"instances",mod);
        }catch(Exception e){
        	Debug.logError(31, 119, e.toString());
			Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
			MonitorUtil.rethrow(e,"rs.imonitor.process.instanceTextSearch","_post");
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
