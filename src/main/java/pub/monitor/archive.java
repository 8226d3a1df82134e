/*
 * Exposes archiving operations as pipeline services. Each archive-running method reads string
 * inputs from the IData pipeline and resolves a locale. It then delegates to Archive and writes
 * the returned text under "message" when it matches a success label, or under "errorMessage"
 * otherwise. These methods require the archiving privilege, but all of them except processArchive
 * skip that check when the monitor property wm.monitor.jdbcArchive is "true". The remaining
 * methods return status tables, pass parameter updates through, or mark a long-running archive as
 * failed. Exceptions are logged and written to errorMessage, and only processArchive also hands
 * the failure on to MonitorUtil.rethrow.
 */
package pub.monitor;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.Archive;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.common.util.PkgUtil;
import com.wm.monitor.db.BasicList;
import com.wm.util.Table;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class archive
{
  /**
   * Shared instance created at class load; the public services are static and do not touch it.
   */
  static final archive _instance = new archive();

  /**
   * Service path passed to MonitorUtil.rethrow to name where a failure occurred.
   */
  public static final String PATH = "pub.monitor.archive";
  /**
   * Privilege alias checked with Permissions.isPrivilegeGranted before an archive is run.
   */
  public static final String PRIV_ALIAS = "webm.func.priv.data.management.archiving";
  
  static archive _newInstance()
  {
    return new archive();
  }

  /**
   * Unchecked cast; a non-null object of another type raises ClassCastException.
   */
  static archive _cast(Object o)
  {
    return (archive)o;
  }

  /**
   * Runs an archive for todate, days, archiveAction, status, batchSize and the modelId array; all
   * are passed to Archive.processArchive as they are, without parsing or validation here.
   */
  public static final void processArchive (IData pipe) throws ServiceException
  { 
    // Declared outside the try so the catch block can localize its text; it is still null if the
    // failure happens before the locale is resolved.
    Locale loc = null;
    try
    {       
      String todate = ValuesEmulator.getString(pipe, "todate");
      String days = ValuesEmulator.getString(pipe, "days");
      String action = ValuesEmulator.getString(pipe, "archiveAction");
      String status = ValuesEmulator.getString(pipe, "status");
      String batchSize = ValuesEmulator.getString (pipe, "batchSize");
      String modelId[] = ValuesEmulator.getStringArray(pipe, "modelId");

      String l = ValuesEmulator.getString(pipe,"locale");

      // A missing or empty "locale" falls back to the caller's session locale; a given value is
      // used as a language code only, e.g. "de" gives new Locale("de").
      if (l != null && !l.equals("")) 
	  	loc = new Locale(l);
	  else
	   loc = InvokeState.getCurrentSession().getLocale();
		   
      // This method has no property bypass: without the privilege the archive is not run and
      // message 323 is returned under "message".
      if(Permissions.isPrivilegeGranted(PRIV_ALIAS))
      {
				String message = Archive.processArchive(todate, days, action, status, batchSize, modelId, loc);

	      // Success is an exact match with label 119.306 or 119.318; any other returned text is
	      // treated as an error.
	      if(message.equals(PkgUtil.lbl("119.306")) ||
	      		message.equals(PkgUtil.lbl("119.318")))
	        ValuesEmulator.put(pipe, "message" ,message );
	      else
	        ValuesEmulator.put(pipe, "errorMessage" ,message);	                
      }
      else
      	ValuesEmulator.put(pipe, "message" , PkgUtil.msg(323 , loc ));		  	
    }
    catch(Exception e)
    {
      // Error text is message 301 built from the exception's toString and localized with loc.
      String msg = PkgUtil.msg(301, e.toString(), loc);

      Debug.logError(20, 120,
                          PkgUtil.lbl(e.getMessage()));
                        
	  ValuesEmulator.put(pipe, "errorMessage", msg);
	  
      // After errorMessage is set, the failure is also handed to MonitorUtil.rethrow with PATH and
      // the method name; the other services in this class stop at the pipeline field.
      MonitorUtil.rethrow(new Exception(msg), PATH, "processArchive");
    }
  }
   
  /**
   * Puts Archive.getArchiveInfo's table under "archiveInfo"; there is no privilege check, and a
   * failure only sets errorMessage.
   */
  public static final void getArchiveInfo(IData pipe) throws ServiceException
  {
    try
    {       
      Table t = Archive.getArchiveInfo();
			ValuesEmulator.put(pipe, "archiveInfo", t);
    }
    catch(Exception e)
    {
      // No locale is resolved here, so message 301 is built with the two-argument form of
      // PkgUtil.msg.
      String msg = PkgUtil.msg(301, e.toString());

      Debug.logError(20, 120,
                          PkgUtil.lbl(e.getMessage()));
                        
	  ValuesEmulator.put(pipe, "errorMessage", msg);
    }	
  }   

	/**
	 * Copies the archive status list into a Table whose columns are the list's field names and
	 * puts it under "archiveStatus".
	 */
	public static final void getArchiveStatus (IData pipe) throws ServiceException
	{
		try
		{       
			Table t = null;            
			BasicList bl = Archive.getArchiveStatusInfo();		   

			t = new Table(bl.getFields());

			// next() advances the cursor before each getRow(), so rows keep list order; an empty
			// list yields a table with headers only.
			while (bl.next())
			{
				t.addRow(bl.getRow());
			}                        

			ValuesEmulator.put(pipe, "archiveStatus", t);
		}
		catch(Exception e)
		{
			Debug.logError(20, 120, PkgUtil.lbl(e.getMessage()));
			ValuesEmulator.put(pipe, "errorMessage", PkgUtil.msg(301, e.toString()));
		}
	}   

  /**
   * Archives service data with the same inputs as processArchive except modelId.
   */
  public static final void serviceArchive (IData pipe) throws ServiceException
  { 
    Locale loc = null;
    try
    {       
      String todate = ValuesEmulator.getString(pipe, "todate");
      String days = ValuesEmulator.getString(pipe, "days");
      String action = ValuesEmulator.getString(pipe, "archiveAction");
      String status = ValuesEmulator.getString(pipe, "status");
      String batchSize = ValuesEmulator.getString (pipe, "batchSize");

      String l = ValuesEmulator.getString(pipe,"locale");
      
      if (l != null && !l.equals("")) 
	  	loc = new Locale(l);
	  else
	   loc = InvokeState.getCurrentSession().getLocale();	  
	   	 
      // Only the exact, case-sensitive value "true" skips the privilege check; any other value, or
      // the absent property defaulted to "false", requires PRIV_ALIAS.
      String strJdbcArchive = MonitorUtil.getMonitorProperty("wm.monitor.jdbcArchive");
	  
      // Set the default value if the property is not set.
      if(strJdbcArchive == null)
      {
		  strJdbcArchive = "false";
      }		  

	  if(strJdbcArchive.equals("true"))
	  {
     	// Both branches make the same call and the same label test; they differ only in whether
     	// the privilege was required.
     	String message = Archive.serviceArchive(todate, days, action, status, batchSize, loc);

       // Labels 119.310 and 119.319 mark success for this service.
       if(message.equals(PkgUtil.lbl("119.310")) ||
       		message.equals(PkgUtil.lbl("119.319")))
         ValuesEmulator.put(pipe, "message" ,message );
       else
         ValuesEmulator.put(pipe, "errorMessage" ,message);	  
	  }
	  else if(Permissions.isPrivilegeGranted(PRIV_ALIAS))
      {
      String message = Archive.serviceArchive(todate, days, action, status, batchSize, loc);

       if(message.equals(PkgUtil.lbl("119.310")) ||
       		message.equals(PkgUtil.lbl("119.319")))
         ValuesEmulator.put(pipe, "message" ,message );
       else
         ValuesEmulator.put(pipe, "errorMessage" ,message);	
      }
      else
      	ValuesEmulator.put(pipe, "message" , PkgUtil.msg(323 , loc ));		  	                
    }
    catch(Exception e)
    {
      String msg = PkgUtil.msg(301, e.toString(), loc);

      Debug.logError(20, 120,
                          PkgUtil.lbl(e.getMessage()));
	  						
      ValuesEmulator.put(pipe, "errorMessage", msg);	  
    }
  }   
  
  /**
   * Archives activation data with the same inputs, property bypass and privilege rule as
   * serviceArchive; labels 119.311 and 119.320 mark success.
   */
  public static final void activationArchive (IData pipe) throws ServiceException
  { 
    Locale loc = null;
    try
    {       
      String todate = ValuesEmulator.getString(pipe, "todate");
      String days = ValuesEmulator.getString(pipe, "days");
      String action = ValuesEmulator.getString(pipe, "archiveAction");
      String status = ValuesEmulator.getString(pipe, "status");
      String batchSize = ValuesEmulator.getString (pipe, "batchSize");

      String l = ValuesEmulator.getString(pipe,"locale");  
      
      if (l != null && !l.equals("")) 
	  	loc = new Locale(l);
	  else
	   loc = InvokeState.getCurrentSession().getLocale();
	   
      String strJdbcArchive = MonitorUtil.getMonitorProperty("wm.monitor.jdbcArchive");
	  
      // Set the default value if the property is not set.
      if(strJdbcArchive == null)
      {
		  strJdbcArchive = "false";
      }	
	  

	  if(strJdbcArchive.equals("true"))
	  {			  
     	String message = Archive.activationArchive(todate, days, action, status, batchSize, loc);

       if(message.equals(PkgUtil.lbl("119.311")) ||
       		message.equals(PkgUtil.lbl("119.320")))
         ValuesEmulator.put(pipe, "message" ,message );
       else
         ValuesEmulator.put(pipe, "errorMessage" ,message);	  
	  }
	  else if(Permissions.isPrivilegeGranted(PRIV_ALIAS))
      {
      String message = Archive.activationArchive(todate, days, action, status, batchSize, loc);

       if(message.equals(PkgUtil.lbl("119.311")) ||
       		message.equals(PkgUtil.lbl("119.320")))
         ValuesEmulator.put(pipe, "message" ,message );
       else
         ValuesEmulator.put(pipe, "errorMessage" ,message);	
      }
      else
      	ValuesEmulator.put(pipe, "message" , PkgUtil.msg(323 , loc ));		  	        
    }
    catch(Exception e)
    {
      String msg = PkgUtil.msg(301, e.toString(), loc);

      Debug.logError(20, 120,
                          PkgUtil.lbl(e.getMessage()));
	  						
      ValuesEmulator.put(pipe, "errorMessage", msg);	  
    }
  }     

  
  /**
   * Archives document data; it takes no status input, and labels 119.314 and 119.321 mark success.
   */
  public static final void documentArchive (IData pipe) throws ServiceException
  { 
    Locale loc = null;
    try
    {       
      String todate = ValuesEmulator.getString(pipe, "todate");
      String days = ValuesEmulator.getString(pipe, "days");
      String action = ValuesEmulator.getString(pipe, "archiveAction");
      String batchSize = ValuesEmulator.getString (pipe, "batchSize");

      String l = ValuesEmulator.getString(pipe,"locale");

      if (l != null && !l.equals("")) 
	  	loc = new Locale(l);
	  else
	   loc = InvokeState.getCurrentSession().getLocale();
	   
      String strJdbcArchive = MonitorUtil.getMonitorProperty("wm.monitor.jdbcArchive");
	  
      // Set the default value if the property is not set.
      if(strJdbcArchive == null)
      {
		  strJdbcArchive = "false";
      }	
	  

	  if(strJdbcArchive.equals("true"))
	  {			 
     	String message = Archive.documentArchive(todate, days, action, batchSize, loc);

       if(message.equals(PkgUtil.lbl("119.314")) ||
       		message.equals(PkgUtil.lbl("119.321")))
         ValuesEmulator.put(pipe, "message" ,message );
       else
         ValuesEmulator.put(pipe, "errorMessage" ,message);	  
	  }
	   else if(Permissions.isPrivilegeGranted(PRIV_ALIAS))
      {
			String message = Archive.documentArchive(todate, days, action, batchSize, loc);

       if(message.equals(PkgUtil.lbl("119.314")) ||
       		message.equals(PkgUtil.lbl("119.321")))
         ValuesEmulator.put(pipe, "message" ,message );
       else
         ValuesEmulator.put(pipe, "errorMessage" ,message);	
      }
      else
      	ValuesEmulator.put(pipe, "message" , PkgUtil.msg(323 , loc ));		  	        
    }
    catch(Exception e)
    {
      String msg = PkgUtil.msg(301, e.toString(), loc);

      Debug.logError(20, 120,
                          PkgUtil.lbl(e.getMessage()));
	  						
      ValuesEmulator.put(pipe, "errorMessage", msg);	  
    }
  } 
  
  /**
   * Archives server data with the same inputs as documentArchive; labels 119.317 and 119.322 mark
   * success.
   */
  public static final void serverArchive (IData pipe) throws ServiceException
  {    
    Locale loc = null;    
    try
    {       
      String todate = ValuesEmulator.getString(pipe, "todate");
      String days = ValuesEmulator.getString(pipe, "days");
      String action = ValuesEmulator.getString(pipe, "archiveAction");
      String batchSize = ValuesEmulator.getString (pipe, "batchSize");

      String l = ValuesEmulator.getString(pipe,"locale");

      if (l != null && !l.equals("")) 
	  	loc = new Locale(l);
	  else
	   loc = InvokeState.getCurrentSession().getLocale();
	   
      String strJdbcArchive = MonitorUtil.getMonitorProperty("wm.monitor.jdbcArchive");
	  
      // Set the default value if the property is not set.
      if(strJdbcArchive == null)
      {
		  strJdbcArchive = "false";
      }	
	  

	  if(strJdbcArchive.equals("true"))
	  {			   
		     	String message = Archive.serverArchive(todate, days, action, batchSize, loc);

       if(message.equals(PkgUtil.lbl("119.317")) ||
       		message.equals(PkgUtil.lbl("119.322")))
         ValuesEmulator.put(pipe, "message" ,message );
       else
         ValuesEmulator.put(pipe, "errorMessage" ,message);	  
	  }
	  else if(Permissions.isPrivilegeGranted(PRIV_ALIAS))
      {		 
			String message = Archive.serverArchive(todate, days, action, batchSize, loc);

       if(message.equals(PkgUtil.lbl("119.317")) ||
       		message.equals(PkgUtil.lbl("119.322")))
         ValuesEmulator.put(pipe, "message" ,message );
       else
         ValuesEmulator.put(pipe, "errorMessage" ,message);	
      }
      else
      	ValuesEmulator.put(pipe, "message" , PkgUtil.msg(323 , loc ));		  	
    }
    catch(Exception e)
    {
      String msg = PkgUtil.msg(301, e.toString(), loc);

      Debug.logError(20, 120,
                          PkgUtil.lbl(e.getMessage()));
                        
      ValuesEmulator.put(pipe, "errorMessage", msg);	  	  
    }
    
  } 

  /**
   Purpose: sets parameters for operation management tasks from the pipeline.
  */
  public static final void setOperationParameters(IData pipe) throws ServiceException
  {
    try
    {
      // The whole pipeline is handed to Archive.updateOperationMgmtParameters, which picks the
      // values it reads; no privilege is checked here.
      String message = Archive.updateOperationMgmtParameters(pipe);

// Success is a prefix match on label 119.326 rather than equality, so text that follows the label
// still counts as success.
if(message.startsWith(PkgUtil.lbl("119.326")))
					ValuesEmulator.put(pipe, "message" ,message);
			else
				ValuesEmulator.put(pipe, "errorMessage" ,message);
    }
    catch(Exception e)
    {
      String msg = PkgUtil.msg(301, e.toString());

      // Logs the formatted message 301 rather than the raw exception message used by the other
      // handlers.
      Debug.logError(20, 120, msg);

      ValuesEmulator.put(pipe, "errorMessage", msg);
    }
  } 

  /**
   * <p>Check whether the archive status is ERROR or has been EXECUTING for too long.<br/>
  If:
  <ul>
  <li>The status is EXECUTING and time elapsed is more than max duration, the archive
  status is set to error, unless the error log names a different procedure.</li>
  <li>The status is EXECUTING and time elapsed is not more than max duration, a message says so.</li>
  <li>The status is ERROR, a message says so.</li>
  <li>Otherwise a message reports an unknown reason.</li>
  </ul>
  */
  public final static void setArchiveStatusToError(IData pipe)
      throws ServiceException {

    try {
      // A missing or non-numeric maxHours or maxMinutes makes Long.parseLong throw, and the catch
      // block turns that into errorMessage.
      String maxHours = ValuesEmulator.getString(pipe, "maxHours");
      String maxMinutes = ValuesEmulator.getString(pipe, "maxMinutes");
      String procedureName = ValuesEmulator.getString(pipe, "procedureName");

      // The limit is in minutes: maxHours "2" and maxMinutes "30" give 2*60+30 = 150.
      long maxDuration = Long.parseLong(maxHours)*60 + Long.parseLong(maxMinutes);

      BasicList bl = Archive.getArchiveStatusInfo();
      // Empty by default, so an absent or empty status list falls through to the unknown-reason
      // message.
      String status = "";
      long execDuration = 0;
      String executionStartDateTime = null;
      long executionStartDateTimeLong = 0;

      if(bl != null) {
        // Only the first row is read: column 0 holds the status and column 1 the start time as a
        // "yyyy-MM-dd HH:mm:ss" string.
        if(bl.next()) {
          Object[] row = bl.getRow();
          status = (String) row[0];
          executionStartDateTime = (String)row[1];
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          // The start time is parsed in the JVM default time zone. The minute count below is
          // truncated, so 150 minutes and 59 seconds counts as 150 and is not above a 150-minute
          // limit.
          executionStartDateTimeLong = sdf.parse(executionStartDateTime).getTime();
          // elapsed minutes, same unit as maxDuration
          execDuration = (new Date().getTime() - executionStartDateTimeLong) / 60000L;
        }
        bl = null;
      }
      if (status.equals("EXECUTING")) {
        // The test is strict, so a run of exactly maxDuration minutes still counts as within the
        // limit.
        if(execDuration > maxDuration) {
          // Compare with the procedure recorded in the archive error log.
          bl = Archive.getArchiveErrorLog();
          // If the first error-log row names a different procedure in column 1, the status is left
          // unchanged and message 330, wrapped in 329, reports both names.
          if(bl != null) {
            if(bl.next()) {
              Object[] row = bl.getRow();
              String procName = (String) row[1];
              if(!procedureName.equals(procName)) {
                String msg = PkgUtil.msg(329,
                    PkgUtil.msg(330,
                    new Object[] {procedureName, procName}));
                ValuesEmulator.put(pipe, "message", msg);
                return;
              }
            }
          }

          // Set archive status to error.
          String message = Archive.updateArchiveStatus(pipe);
      
          // The update is reached when the error log has no row or names the same procedure; a
          // prefix match on label 119.331 marks success.
          if(message.startsWith(PkgUtil.lbl("119.331")))
            ValuesEmulator.put(pipe, "message" ,message);
          else
            ValuesEmulator.put(pipe, "errorMessage" ,message);

        }
        else {
          // Within the limit no status is changed; message 332 reports the elapsed and allowed
          // minutes, e.g. 40 and 150.
          String msg = PkgUtil.msg(329,
              PkgUtil.msg(332,
              new Object[] {Long.valueOf(execDuration), Long.valueOf(maxDuration)}));
          ValuesEmulator.put(pipe, "message", msg);
          return;
        }
        
      }
      else if(status.equals("ERROR")) {
        // The status is already ERROR, so nothing is updated.
        String msg = PkgUtil.msg(329,
            PkgUtil.msg(333));
        ValuesEmulator.put(pipe, "message", msg);
        return;
      }
      else {
        // Any other status, including the empty default, is reported as an unknown reason.
        String msg = PkgUtil.msg(329,
            PkgUtil.msg(334));
        ValuesEmulator.put(pipe, "message", msg);
        return;
      }
    }
    catch (Exception e) {
      // This also catches date-parse and number-format failures from the steps above.
      String msg = PkgUtil.msg(301, e.toString());
      Debug.logError(20, 120, PkgUtil.lbl(e.getMessage()));
      ValuesEmulator.put(pipe, "errorMessage", msg);
    }
  }


}
