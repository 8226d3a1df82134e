// Stand-in for the integration server's API (the host), not part of the package.
package com.wm.app.b2b.server;

/** The session of the service call running on this thread. */
public class InvokeState {
	private static final ThreadLocal<Session> current = new ThreadLocal<Session>();

	public static Session getCurrentSession() {
		return current.get();
	}

	public static void setCurrentSession(Session session) {
		current.set(session);
	}
}
