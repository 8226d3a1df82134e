/*
 * Returns one page of new alerts newer than lastReadTimestamp as dboAlerts, together with a total
 * count of such alerts. The three query parameters arrive as strings and are removed from the
 * pipeline once used, so only the results remain in the output.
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

public class instanceAlerts {
    
    public final static String PATH = "rs.imonitor.process.instanceAlerts";
    
    public static final void _get(IData pipeline) throws ServiceException {
    	IDataCursor cursor = null;
        
        try {
        	long total = 0;
        	// A missing or non-numeric value makes parseLong or parseInt throw, which the catch
        	// block logs and hands to MonitorUtil.rethrow.
        	long lastReadTimestamp = Long.parseLong(ValuesEmulator.getString(pipeline, "lastReadTimestamp"));
        	int pageNumber = Integer.parseInt(ValuesEmulator.getString(pipeline, "pageNumber"));
        	int pageSize = Integer.parseInt(ValuesEmulator.getString(pipeline, "pageSize"));
        	
        	Table t = Instance.getNewAlertsForUserByTimestamp(lastReadTimestamp, pageNumber, pageSize);
        	// The count query runs only for page 1. For any later page total stays 0, so a caller
        	// asking for pageNumber 2 gets dboAlerts but total 0 and must keep the count from its
        	// first request.
        	if(pageNumber == 1) {
        		// only get total once at the beginning
        		total = Instance.getTotalNewAlertsForUserByTimestamp(lastReadTimestamp);
        	}
        	//remove the query parameters
        	ValuesEmulator.remove(pipeline, "lastReadTimestamp");
        	ValuesEmulator.remove(pipeline, "pageNumber");
        	ValuesEmulator.remove(pipeline, "pageSize");
        	
            cursor = pipeline.getCursor();
            IData[] dboAlerts = null;
            
            if (t != null) {
            	dboAlerts  = t.getItems();
            }
            else {
            	dboAlerts  = new IData[0];
            }
            IDataUtil.put( cursor, "dboAlerts", dboAlerts);
            IDataUtil.put(cursor, "total", total);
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
