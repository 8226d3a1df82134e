package rs.imonitor.process;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Instance;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.dao.ProcessInstanceDAO;
import com.wm.monitor.daoimpl.ProcessInstanceDAOImpl;
import com.wm.util.Table;

import java.util.List;
import java.util.Map;

/**
 * Retrieves information regarding the steps associated with a specific instance ID.
 * 
 * @input instanceID - ID of the process instance
 * 
 * @output control - Control actions of the process instance.
 * 
 */
public class instanceControlActions {

    public final static String PATH = "rs.imonitor.process.instanceControlActions";
    
    /**
     * Returns the control actions of one instance as control. Step names are looked up for a
     * specific deploy version, so the version has to match the instance.
     */
    public static final void _get(IData pipeline) throws ServiceException {
        IDataCursor cursor = null;
        
        try {
        	/* Get values from process instance call. */
        	String instanceId = MonitorUtil.getRequiredParam(pipeline, "instanceID");
        	// -1 marks that the caller supplied no deployVersion.
        	int deployVersion = ValuesEmulator.getInt(pipeline, "deployVersion", -1);
        	
        	// No deploy version given: take it from the first instance in the list, or default to 1.
        	if ( deployVersion == -1 ) {
				ValuesEmulator.put(pipeline, "instanceId", instanceId);
				ProcessInstanceDAO processInstanceDao = new ProcessInstanceDAOImpl();
				// The instance list is queried with the whole pipeline as criteria, and only its
				// first entry is used.
				List<IData> procInstanceList = processInstanceDao.getInstanceList(pipeline);
				IData processInstanceIData = procInstanceList.isEmpty() ? null : procInstanceList.get(0);

				if ( processInstanceIData != null ) {
					deployVersion = ValuesEmulator.getInt(processInstanceIData, "deployVersion");
				} else {
					// No instance found: fall back to 1.
					deployVersion = 1;
				}
        	}
        	
        	// Retrieve the step names based on the step numbers.
        	Map names = Instance.getStepNames(instanceId, deployVersion);
        	
        	// The names map translates step numbers in the control table into step names.
        	Table t = Instance.getInstanceControl(instanceId, names);

            cursor = pipeline.getCursor();
            IData[] control = null;
            
            if (t != null) {
                control = t.getItems();
            } else {
                control = new IData[0];
            }
            IDataUtil.put(cursor, "control", control);
        } catch (Exception ex) {
        	Debug.logError(31, 119, ex.toString());
            Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(ex));
            MonitorUtil.rethrow(ex, PATH, "_get");
        } finally {
            if (cursor != null) {
                cursor.destroy();
            }
        }
    }
    
    
}
