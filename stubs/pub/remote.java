// Stand-in for the host's remote invoke (pub.remote:invoke), not part of the package.
package pub;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

/** No other server exists: runs $service ("ns:name") here with the pipeline, whatever $alias names. */
public class remote {

	public static void invoke(IData pipeline) throws ServiceException {
		String service = ValuesEmulator.getString(pipeline, "$service");
		int colon = service.indexOf(':');
		Service.doInvoke(service.substring(0, colon), service.substring(colon + 1), pipeline);
	}
}
