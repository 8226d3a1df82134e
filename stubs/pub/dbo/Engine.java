// Stand-in for the process engine of the host, not part of the package: its state lives in memory.
package pub.dbo;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

/** What every engine action shares: the instance it acts on and the message it leaves. */
public class Engine {

	/** Puts a message naming the action, the instance and the user; returns the instance id. */
	public static String act(IData pipeline, String action) throws ServiceException {
		String instanceId = ValuesEmulator.getString(pipeline, "InstanceId");
		if (instanceId == null || instanceId.equals(""))
			throw new ServiceException(action + ": InstanceId is required");
		ValuesEmulator.put(pipeline, "message",
				action + " " + instanceId + " by " + ValuesEmulator.getString(pipeline, "UserName"));
		return instanceId;
	}
}
