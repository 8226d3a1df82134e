/*
 * Exposes the stages of building the process data mart as pipeline services. Extract, transform
 * and day aggregation can each run alone, or populateProcessDataMart runs all three in sequence.
 * None of the services reads from or writes to its pipeline argument. Failures are logged at debug
 * level with the full stack trace, then passed to MonitorUtil.rethrow with CLASS and a method
 * label.
 */
package pub.monitor.reporting;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.monitor.app.ProcessDataMart;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.db.Constants;

public final class processDataMart implements Constants {
	/**
	 * A single eagerly created instance. _newInstance returns a fresh one, and _cast performs a
	 * plain cast that throws ClassCastException for any other type, although every service here is
	 * static.
	 */
	static final processDataMart _instance = new processDataMart ();
	private static final String CLASS = "pub.monitor.reporting.processDataMart";
	    
	static processDataMart _newInstance() { return new processDataMart (); }
	    
	static processDataMart _cast(Object o) { return (processDataMart)o; }

	public static final void extract(IData inputPipeline) throws ServiceException {
		     
    final String method = "extract()";   
	try {
		ProcessDataMart.extract();			          	        			  
	   } catch (Exception e) {	    	    	  
		  Debug.logDebug(0, 120,
			 "extract error: " + Debug.stackTraceToString(e));

		  MonitorUtil.rethrow(e, CLASS, method);	          
	   }
	}
	
	public static final void transformAndLoad(IData inputPipeline) throws ServiceException {
		     
        final String method = "transformAndLoad()";   
    	try {
    		// Only ProcessDataMart.transform is called, so this service performs no extract or
    		// aggregation of its own.
    		ProcessDataMart.transform();			          	        			  
    	   } catch (Exception e) {	    	    	  
    		  Debug.logDebug(0, 120,
    			 "transformAndLoad error: " + Debug.stackTraceToString(e));

    		  MonitorUtil.rethrow(e, CLASS, method);	          
    	   }
	}
	
	public static final void aggregateDay(IData inputPipeline) throws ServiceException {
		     
        final String method = "aggregateDay()";   
    	try {
    		ProcessDataMart.aggregateByDay();			          	        			  
    	   } catch (Exception e) {	    	    	  
    		  Debug.logDebug(0, 120,
    			 "aggregateDay error: " + Debug.stackTraceToString(e));

    		  MonitorUtil.rethrow(e, CLASS, method);	          
    	   }
	}
	
	public static final void populateProcessDataMart(IData inputPipeline) throws ServiceException {
		     
        final String method = "aggregateDay()";   
    	try {
    		// The three stages share one try block. If extract throws, transform and
    		// aggregateByDay never run, and a transform failure likewise skips the aggregation.
    		ProcessDataMart.extract();
    		ProcessDataMart.transform();
    		ProcessDataMart.aggregateByDay();			          	        			  
    	   } catch (Exception e) {	    	    	  
    		  Debug.logDebug(0, 120,
    			 "populateProcessDataMart error: " + Debug.stackTraceToString(e));

    		  MonitorUtil.rethrow(e, CLASS, method);	          
    	   }
	}
}
