/*
 * Pipeline service that resubmits a document. When either of two privileges is granted, it reads
 * "documentID" and the "document" IData and passes both to DocumentControl.resubmit, logging and
 * rethrowing any failure.
 */
package pub.monitor;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.DocumentControl;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.db.Constants;

public final class documentControl implements Constants
{
  // Static instance
  static final documentControl _instance = new documentControl();

  private static final String CLASS = "pub.monitor.documentControl";

  // Factory methods
  static documentControl _newInstance()
  {
    return new documentControl();
  }

  static documentControl _cast(Object o)
  {
    return (documentControl)o;
  }

  public static final void resubmit(IData pipe)
    throws ServiceException
  {
	  // Either the resubmit or the modify-and-resubmit privilege is enough; with neither, the
	  // method returns silently and leaves the pipeline untouched.
	  String privAlias        = "webm.func.priv.documents.resubmit";
    String modifyPrivAlias = "webm.func.priv.documents.modify.resubmit";
    if( !(Permissions.isPrivilegeGranted(privAlias) || Permissions.isPrivilegeGranted(modifyPrivAlias)) )  {
      return;
    }

    try
    {
      String docID = ValuesEmulator.getString(pipe, "documentID");
      IData document = (IData) ValuesEmulator.get(pipe, "document");

      DocumentControl.resubmit(docID, document);
    }
    catch(Exception e)
    {
      Debug.logError(250, 119,
        e.toString());

      // Failures are logged and then handed with CLASS to MonitorUtil.rethrow instead of being
      // written to the pipeline.
      MonitorUtil.rethrow(e, CLASS, "resubmit");
    }
  }
}
