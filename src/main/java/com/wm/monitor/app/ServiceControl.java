package com.wm.monitor.app;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

/**
 * Runs a logged service invocation (WMSERVICE) again.
 */
public class ServiceControl {

	/**
	 * Runs the logged service ("ns:name") with the given pipeline, or the logged one when null: here,
	 * or through pub.remote:invoke on the server of alias altServer when one is given.
	 */
	public static void resubmit(String contextID, IData pipeline, String altServer) throws Exception {
		Object[] logged = DocumentControl.getLogged("SELECT SERVICENAME, PIPELINE FROM WMSERVICE WHERE CONTEXTID = ?",
				contextID, 228, pipeline);
		String service = (String) logged[0];
		IData pipe = (IData) logged[1];
		if (altServer == null) {
			int colon = service.indexOf(':');
			Service.doInvoke(service.substring(0, colon), service.substring(colon + 1), pipe);
		} else {
			ValuesEmulator.put(pipe, "$service", service);
			ValuesEmulator.put(pipe, "$alias", altServer);
			Service.doInvoke("pub.remote", "invoke", pipe);
		}
	}
}
