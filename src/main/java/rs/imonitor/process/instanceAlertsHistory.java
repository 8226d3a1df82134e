/*
 * Returns one page of the alerts history for the given timestamp as the dboAlertsHistory array. It
 * reads timestamp, pageNumber and pageSize as numeric strings from the pipeline and removes them
 * before writing the result.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Instance;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.util.Table;

public class instanceAlertsHistory {
    
    public final static String PATH = "rs.imonitor.process.instanceAlertsHistory";
    
    public static final void _get(IData pipeline) throws ServiceException {
    	IDataCursor cursor = null;
        
        try {
        	
        	// Each of the three parameters must be present and numeric; otherwise parsing throws,
        	// and the failure is logged and passed to MonitorUtil.rethrow with this class's PATH.
        	long timestamp = Long.parseLong(ValuesEmulator.getString(pipeline, "timestamp"));
        	int pageNumber = Integer.parseInt(ValuesEmulator.getString(pipeline, "pageNumber"));
        	int pageSize = Integer.parseInt(ValuesEmulator.getString(pipeline, "pageSize"));
        	
        	Table t = Instance.getAlertsHistoryForUserByTimestamp(timestamp, pageNumber, pageSize);
        		
        	//remove the query parameters
        	ValuesEmulator.remove(pipeline, "timestamp");
        	ValuesEmulator.remove(pipeline, "pageNumber");
        	ValuesEmulator.remove(pipeline, "pageSize");
        	
            cursor = pipeline.getCursor();
            IData[] dboAlertsHistory = null;
            
            // A null table becomes an empty array, so the output key is set whenever the query
            // succeeds.
            if (t != null) {
            	dboAlertsHistory  = t.getItems();
            }
            else {
            	dboAlertsHistory  = new IData[0];
            }
            IDataUtil.put( cursor, "dboAlertsHistory", dboAlertsHistory);
        } catch (Exception ex) {
        	Debug.logError(31, 119, ex.toString()); 
            Debug.logDebugPlus(4, 31, 119, Debug.stackTraceToString(ex));
            MonitorUtil.rethrow(ex, PATH, "_get" );
        } finally {
            if (cursor != null) {
                cursor.destroy();
            }
        }
    }
}
