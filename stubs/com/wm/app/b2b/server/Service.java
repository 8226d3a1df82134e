// Stand-in for the integration server's API (the host), not part of the package.
package com.wm.app.b2b.server;

import com.wm.data.IData;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

/** Runs services: a service is the static method name(IData) of the class named by ns. */
public class Service {

	public static User getUser() {
		return getSession().getUser();
	}

	public static Session getSession() {
		return InvokeState.getCurrentSession();
	}

	public static Locale getLocale() {
		return getSession().getLocale();
	}

	/** Calls ns:name with the pipeline and returns the same pipeline; a failure is a ServiceException. */
	public static IData doInvoke(String ns, String name, IData pipeline) throws ServiceException {
		try {
			Class.forName(ns).getMethod(name, IData.class).invoke(null, pipeline);
			return pipeline;
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof ServiceException ? (ServiceException) cause : new ServiceException(cause);
		} catch (ReflectiveOperationException e) {
			throw new ServiceException("no service " + ns + ":" + name);
		}
	}
}
