package rs.imonitor.process;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Instance;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

import java.util.Locale;

/**
 * Retrieves information about the business data associated with a specific instance ID.
 * 
 * @input instanceID - ID of the process instance
 * @input recent     - Flag passed on to the business data query
 * @input documentName - Name of the application-specific data (the <BusinessData> document) associated with the process 
 * @input fieldName    - The name of the specific data element contained in the <BusinessData> document.
 * @input sortBy       - Field to sort by
 * @input sortOrder    - Sort order
 * 
 *  
 * @output customData - Business data of the process instance; empty if the user may not view custom data.
 * 
 */
public class instanceBusinessData {

    public final static String PATH = "rs.imonitor.process.instanceBusinessData";
    
    public static final void _get(IData pipeline) throws ServiceException {
    	IDataCursor cursor = null;
        
        try {
        	// The session locale is passed on to the custom-data query.
        	Session session = InvokeState.getCurrentSession();
			Locale locale = session.getLocale(); 
			
        	String id = MonitorUtil.getRequiredParam(pipeline, "instanceID");
        	// Only instanceID is required. The other inputs may be null and are forwarded
        	// unchanged, but a value that is not a String fails its cast.
        	String recent = (String) ValuesEmulator.get(pipeline, "recent");
        	String docName = (String) ValuesEmulator.get(pipeline, "documentName");
        	String fieldName = (String) ValuesEmulator.get(pipeline, "fieldName");
        	String sort = (String) ValuesEmulator.get(pipeline, "sortBy");
        	String sortOrder = (String) ValuesEmulator.get(pipeline, "sortOrder");
			
			Table t = null;
			// The viewCustomData setting is checked for the calling user. When it is false, the
			// query is skipped and customData comes back as an empty array rather than an error.
			if( Permissions.getBooleanSetting(Service.getUser().getName(), "viewCustomData" ))
			{
				t = Instance.getInstanceCustomData(id, recent, docName, fieldName, sort, sortOrder, locale);
			}	

        	IData[] busData = null;
            
            if (t != null) {
            	busData  = t.getItems();
            }
            else {
            	busData  = new IData[0];
            }
                               
			//add customData table to ouput 
		    cursor = pipeline.getCursor();
	        // The cursor is opened only after the query, so an earlier failure leaves nothing to
	        // release.
	        IDataUtil.put( cursor, "customData", busData);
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
