/*
 * Prepares a process diagram view: the model's process XML and, for a given instance, its details,
 * step set, subprocess map and injected steps. When the instance's status is dynamic-started or at
 * a breakpoint, its breakpoints are fetched as well. An "instanceId" first replaces the pipeline's
 * model id and deployment version with those of the stored instance, so the later lookups follow
 * the instance. Results are written into the same pipeline through a cursor that is destroyed in
 * finally.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Instance;
import com.wm.imonitor.app.Model;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.dao.ProcessInstanceDAO;
import com.wm.monitor.daoimpl.ProcessInstanceDAOImpl;
import com.wm.monitor.db.Constants;
import com.wm.util.Table;

import java.net.URLEncoder;
import java.util.List;

public class processXml

{
	public static final String PATH = "rs.imonitor.process.processXml";

	// ---( server methods )---

	public static final void _get (IData pipeline)
        throws ServiceException
	{
        IDataCursor cursor = null;	
        try
        {
        	cursor =  pipeline.getCursor();
        	String instanceId = ValuesEmulator.getString(pipeline, "instanceId");
        	String processModelId = ValuesEmulator.getString(pipeline, "modelId");
        	int deploymentVersion = ValuesEmulator.getInt(pipeline, "deploymentVersion");           	    	      	      	
        	
        	int instanceStatus = 0;
        	
           // an instance id overrides model id and deployment version with the instance's own
           if(instanceId != null && !instanceId.equals("")) {
        	   ProcessInstanceDAO processInstanceDao = new ProcessInstanceDAOImpl();
        	   // The whole pipeline is passed as the search criteria, and only the first row
        	   // returned is used.
        	   List<IData> procInstanceList = processInstanceDao.getInstanceList(pipeline);  
               if(procInstanceList != null && !procInstanceList.isEmpty()) {
        		IData processInstanceIData = procInstanceList.get(0);
        		if(processInstanceIData != null) {
        		  processModelId =  ValuesEmulator.getString(processInstanceIData, "processKey");
        		  deploymentVersion =  ValuesEmulator.getInt(processInstanceIData, "deployVersion");
        		  instanceStatus =  ValuesEmulator.getInt(processInstanceIData, "status");
        		  IDataUtil.put(cursor, "instanceDetails", processInstanceIData);        		  
        		}
        	   }
            }
        	
	        // The XML is fetched only for a non-empty model id and a deployment version above 0,
	        // e.g. version 0 skips it.
	        if((processModelId !=null && !processModelId.equals("")) 
					&& (deploymentVersion>0))
	        {
                String xml = Model.getProcessXML(processModelId, deploymentVersion);
                
               	if(xml != null && !"".equals(xml.trim())) {
        	   // The XML is URL-encoded as UTF-8 text; a null or blank result is stored as an
        	   // empty string.
        	   ValuesEmulator.put(pipeline, "processXml", URLEncoder.encode(xml, "UTF-8"));
            } else {
        	   ValuesEmulator.put(pipeline, "processXml", "");
            }
               	
            }
	               	   	
	        if(instanceId != null && !instanceId.equals("")) {    	    
	        	Table t = Instance.getInstanceStepSet(instanceId, processModelId, deploymentVersion);
	        	// The first cursor is released before a new one is opened, so finally destroys
	        	// only the cursor still held.
	        	cursor.destroy();
	        	cursor = pipeline.getCursor();
		        IData[] steps =null;
		        if(t!=null){
		        	steps = t.getItems();
		        }
		        else{
						steps = new IData[0];
					}
		        IDataUtil.put(cursor,"steps",steps);
		        
		        // Subprocess info is looked up with the instance's own deployment version when one
		        // was found.
		        Table s = Instance.getSubprocessInstanceInfoNew(instanceId,deploymentVersion);
		        IData[] imageData =null;
		        if(s!=null){
		        	imageData = s.getItems();
		        }
		        else{
						imageData = new IData[0];
					}
		        IDataUtil.put(cursor,"imageMap",imageData);
		        
		        Instance instance = new Instance();
		        IData[] stepIds = instance.getInjectedStep(instanceId, 110);
		        IDataUtil.put(cursor, "stepIds",stepIds);
		        
		        // Only for these two statuses is the id added as "InstanceId" and getBreakPoints
		        // invoked on the same pipeline.
		        if(instanceStatus == Constants.STATUS_DYNAMIC_STARTED || instanceStatus == Constants.STATUS_AT_BREAKPOINT){
		        	IDataUtil.put(cursor, "InstanceId", instanceId);
		        	
					Service.doInvoke("pub.dbo.instance.dynamic", 
							"getBreakPoints", pipeline);
				
		        }
	        }   
        	
        }catch(Exception e){
        	e.printStackTrace();
        	Debug.logError(0, 119, e.toString());
        	MonitorUtil.rethrow(e,"rs.imonitor.process.processXml","_get");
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
