/*
 * Lists process models by invoking pub.dbo.model.admin list on the caller's pipeline. It then
 * publishes them under "models", filtered by the user's permissions when DLS is enabled for that
 * user and copied unfiltered from "Models" otherwise.
 */
package rs.imonitor.iPE.control;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Model;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;

/**
 * list models
 * 
 */

public class listModel 
{
	public static final String PATH = "rs.imonitor.iPE.control.listModel";

	public static final void _get(IData pipeline) throws ServiceException{
		IDataCursor pipelineCursor = null;
		try {
			// The list runs first because Model.filterModelsByPermission reads the full list from
			// the same pipeline.
			Service.doInvoke("pub.dbo.model.admin", "list", pipeline);

			pipelineCursor = pipeline.getCursor();
			String userName = Service.getUser().getName();
			// check DLS enabled and apply DLS to Models 
			boolean useDLS = Permissions.isDLSEnabled(userName);
			if ( useDLS )
				IDataUtil.put(pipelineCursor, "models", Model.filterModelsByPermission(pipeline));
			else
				IDataUtil.put(pipelineCursor, "models", ValuesEmulator.get(pipeline, "Models"));

		} catch (Exception e) {
			Debug.logError(0, 119, e.toString ());
			MonitorUtil.rethrow(e, PATH, "_get");
		} finally {
			// The null check covers failures before the cursor was obtained, such as an exception
			// from the list invocation.
			if (pipelineCursor != null)
				pipelineCursor.destroy();
		}
	}
}
