/*
 * Pipeline service that resubmits a service invocation. When either of two privileges is granted,
 * it passes the required "contextID", the "inputPipeline" IData and the "altServer" string to
 * ServiceControl.resubmit; failures are logged and rethrown.
 */
package pub.monitor;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.app.ServiceControl;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.db.Constants;

public final class serviceControl implements Constants
{
  // Static instance
  static final serviceControl _instance = new serviceControl();

  private static final String CLASS = "pub.monitor.serviceControl";

  // Factory methods
  static serviceControl _newInstance()
  {
    return new serviceControl();
  }

  static serviceControl _cast(Object o)
  {
    return (serviceControl)o;
  }

  public static final void resubmit(IData pipe)
    throws ServiceException {

    String privAlias = "webm.func.priv.services.resubmit";
    String modifyPrivAlias = "webm.func.priv.services.modify.resubmit";
    // Lacking both privileges ends the call silently, with no message added to the pipeline.
    if( !(Permissions.isPrivilegeGranted(privAlias) || Permissions.isPrivilegeGranted(modifyPrivAlias)) )  {
      return;
    }

    try {
      // Only contextID goes through getRequiredParam; the other two inputs are read with plain
      // lookups.
      String contextID = MonitorUtil.getRequiredParam(pipe, "contextID");
      IData inputPipe   = (IData) ValuesEmulator.get(pipe, "inputPipeline");
      String altServer   = ValuesEmulator.getString(pipe, "altServer");

      ServiceControl.resubmit(contextID, inputPipe, altServer);
    }
    catch(Exception e) {
      Debug.logError(227, 119,
        e.toString());
      // Failures are handed with CLASS to MonitorUtil.rethrow after logging, rather than written
      // to the pipeline.
      MonitorUtil.rethrow(e, CLASS, "resubmit");
    }
  }
}
