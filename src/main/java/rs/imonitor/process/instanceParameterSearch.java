/*
 * Runs a process-instance parameter search and writes the matching instances and their counts into
 * the caller's pipeline. The query is built either from a JSON body passed to
 * ProcessInstanceUtil.getPipelineFromParamJson, or from an "instanceParameterQuery" document whose
 * fields are coerced in place to typed values with defaults. Instance.getInstanceParameterSearch
 * runs it. The returned container's totals, per-model containers and instance list are copied into
 * one document stored as "instances", together with a "dboProcessPriv" flag. Failures are logged
 * and rethrown under the _post name.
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
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.util.ProcessInstanceUtil;
import com.wm.net.HttpInputStream;
import com.wm.util.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class instanceParameterSearch {

	/** 
	 * Constant containing the fully qualified name of this class
	 */
	public static final String PATH = "rs.imonitor.process.instanceParameterSearch";

	/**
	 * simple search request
	 * 
	 * @param pipeline
	 *            IData object containing the request params for the search
	 * @throws ServiceException
	 *             If the search can not be performed for some reason
	 */
	public static final void _post(IData pipeline) throws ServiceException,IOException {
		// The presence of a request body stream decides which of the two query-building paths
		// runs.
		HttpInputStream istream = (HttpInputStream) ValuesEmulator.get(pipeline, "contentStream");
		IDataCursor cursor = null;
		// Keeps the original pipeline for output, since pipeline itself is pointed at the query
		// document further down.
		IData caller = pipeline;
		try {
			JSONObject processInstance= null;			
			if(istream!=null){
				
				 // The body is read fully, decoded with the platform default charset and trimmed
				 // before parsing.
				 byte[] byteArray = IOUtils.toByteArray(istream);
		            String jsonRAW = new String(byteArray).trim();

		            JSONParser parser = new JSONParser();
		            // A body that is not a JSON object, or not valid JSON, throws here and is
		            // rethrown by the outer catch.
		            JSONObject instanceSearchQuery = (JSONObject) parser.parse(jsonRAW);
		            processInstance = (JSONObject) instanceSearchQuery.get("instanceParameterQuery"); 
		            
		            Debug.logDebugPlus(2, 0, 119,
				            "instanceParameterSearch._post pipeline: " + pipeline);
		            
		            // Only the "instanceParameterQuery" member reaches the utility; the search
		            // then uses the pipeline it returns.
		            pipeline = ProcessInstanceUtil.getPipelineFromParamJson(pipeline, processInstance);
			}else{
			// map values to pipeline
			
			
				pipeline = (IData) ValuesEmulator.get(pipeline, "instanceParameterQuery");
				// All following reads and writes act on the nested query document. Non-empty
				// processKey and modelVersion arrays are put back under their own keys.
				String[] processKey = ValuesEmulator.getStringArray(pipeline, "processKey");
				if(processKey != null && processKey.length > 0)
				ValuesEmulator.put(pipeline, "processKey", processKey);
				 String[] modelVersion = ValuesEmulator.getStringArray(pipeline, "modelVersion");
				if(modelVersion != null && modelVersion.length > 0)
				ValuesEmulator.put(pipeline, "modelVersion", modelVersion);
				String[] status = ValuesEmulator.getStringArray(pipeline, "status");
				// Non-numeric status strings are skipped, so ["2", "", "7"] is stored as {2, 7}.
				if(status != null && status.length > 0){
					ArrayList<Integer> istatus = new ArrayList<Integer>();
                    for(int i = 0; i < status.length; i++){
                        try{
                            istatus.add(Integer.parseInt(status[i]));
                        }catch(NumberFormatException e){
                            // ignore
                        }
                    }
                    int[] sts = new int[istatus.size()];
                    for(int i = 0; i < istatus.size(); i++){
                        sts[i] = istatus.get(i).intValue();
                    }
					ValuesEmulator.put(pipeline, "status", sts);
				}
				try {
					// A null or unparsable value for either date throws NumberFormatException, and
					// then both dates are replaced, giving fromDate 1 and toDate 0.
					long fromdate = Long.parseLong(ValuesEmulator.getString(pipeline, "fromDate"));
					long todate = Long.parseLong(ValuesEmulator.getString(pipeline, "toDate"));
					ValuesEmulator.put(pipeline, "fromDate", Long.valueOf(fromdate));
					ValuesEmulator.put(pipeline, "toDate", Long.valueOf(todate));
				} catch (NumberFormatException e) {
					ValuesEmulator.put(pipeline, "fromDate", Long.valueOf(1L));
					ValuesEmulator.put(pipeline, "toDate", Long.valueOf(0L));
				}
				try{
					// The value read is stored unchanged; "TODAY" is used only when reading
					// throws.
					String range = ValuesEmulator.getString(pipeline, "range");
					ValuesEmulator.put(pipeline, "range", range);
				}catch(Exception e)
				{
					ValuesEmulator.put(pipeline, "range", "TODAY");
				}
				IData[] table = (IData[]) ValuesEmulator.get(pipeline, "customData");
				// Rebuilds customData as a Table with one row per entry, in the column order
				// alias, type, op, value.
				if (table != null) {
					String[] columns = new String[] { "fieldAlias", "fieldType", "fieldOp", "fieldValue" };
					Table t = new Table(columns);
                    for (int i = 0; i < table.length; i++) {
                        IData o = table[i];
                        String[] a = new String[] { ValuesEmulator.getString(o, "fieldAlias"),ValuesEmulator.getString(o, "fieldType"), ValuesEmulator.getString(o, "fieldOp"), ValuesEmulator.getString(o, "fieldValue") };
                        t.addRow(a);
                    }
					ValuesEmulator.put(pipeline, "customData", t);
                }
				
				try{
					// A missing or non-"true" filterBy parses to false; true is stored only if
					// getString throws.
					boolean filterby = Boolean.parseBoolean(ValuesEmulator.getString(pipeline, "filterBy"));
					ValuesEmulator.put(pipeline, "filterBy", Boolean.valueOf(filterby));
				}catch(Exception e)
				{
					ValuesEmulator.put(pipeline, "filterBy", Boolean.valueOf(true));
				}
				
				try{
					// isAnd follows the filterBy rule: absent means false, not the true fallback.
					boolean isAnd = Boolean.parseBoolean(ValuesEmulator.getString(pipeline, "isAnd"));
					ValuesEmulator.put(pipeline, "isAnd", Boolean.valueOf(isAnd));
				}catch(Exception e)
				{
					ValuesEmulator.put(pipeline, "isAnd", Boolean.valueOf(true));
				}
                try {
                    // maxRows defaults to 0, pageNumber to -1 and pageSize to 10, each through the
                    // getInt default and again in its catch.
                    int maxRows = ValuesEmulator.getInt(pipeline, "maxRows", 0);
                    ValuesEmulator.put(pipeline, "maxRows", maxRows);
                } catch (Exception e) {
                    ValuesEmulator.put(pipeline, "maxRows", 0);
                }

                try {
                    int pageNumber = ValuesEmulator.getInt(pipeline, "pageNumber", -1);
                    ValuesEmulator.put(pipeline, "pageNumber", pageNumber);
                } catch (Exception e) {
                    ValuesEmulator.put(pipeline, "pageNumber", -1);
                }

                try {
                    int pageSize = ValuesEmulator.getInt(pipeline, "pageSize", 10);
                    ValuesEmulator.put(pipeline, "pageSize", pageSize);
                } catch (Exception e) {
                    ValuesEmulator.put(pipeline, "pageSize", 10);
                }			
			}
			
			
			Instance instance = new Instance();
			// The result is read the same way as the count search's result: overall counts,
			// containers and a flat instance list.
			ModelInstancesContainer procInstanceList = instance.getInstanceParameterSearch(pipeline);
			
			int total = 0;
			int running = 0;
			int completed = 0;
			int needsAttention = 0;
			int canceled = 0;
			int terminated = 0;
			int interrupted = 0;
			int suspended = 0;
			InstanceCountData icd = procInstanceList.getInstanceCount();
			// With no overall count data, every total stays 0, but models and instances are still
			// filled in.
			if(icd != null){

				total = icd.getAll();
				running = icd.getRunning();
				completed = icd.getCompleted();
				needsAttention = icd.getNeedsAttention();
				canceled = icd.getCanceled();
				terminated = icd.getTerminated();
				interrupted = icd.getInterrupted();
				suspended = icd.getSuspended();

			}
			List<InstancesContainer> conts = procInstanceList.getContainers();
			// Sized to the container count, so an empty list yields an empty models array rather
			// than none.
			IData[] models = new IData[conts.size()];
			int i = 0;
			for (InstancesContainer c : conts) {
				IData cs = IDataFactory.create();
				InstanceCountData d = c.getInstanceCountData();
				IData[] t = c.getInstances();
				ValuesEmulator.put(cs, "processLabel", d.getProcessLabel());
				// The model id is returned under "processKey", the key the query uses for models.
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
				ValuesEmulator.put(cs, "instances", t);
				models[i] = cs;
				i++;
			}
			// Overall counts, the models array and the flat instance list are grouped into this
			// one output document.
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
			ValuesEmulator.put(mod, "instances", procInstanceList.getInstances());			
			// Output is added to the caller's pipeline, under the key "instances".
			cursor = caller.getCursor();
			IDataUtil.put(cursor, "instances", mod);
			try {
                // If the privilege check throws, the flag is set to false instead of failing the
                // search.
                IDataUtil.put(cursor, "dboProcessPriv", Permissions.isPrivilegeGranted("webm.func.priv.biz.processes.dboAction"));
            } catch (Exception e) {
                IDataUtil.put(cursor, "dboProcessPriv", false);
            }
		} catch (Exception e) {
			// The full stack trace goes only to the debug log; rethrow raises the error labelled
			// with PATH and "_post".
			Debug.logError(31, 119, e.toString());
			Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(e));
			MonitorUtil.rethrow(e, PATH, "_post");
		} finally {
			// The cursor is null here when failure came before the output step, so nothing needs
			// destroying.
			if (cursor != null) {
				cursor.destroy();
			}
		}
	}
}
