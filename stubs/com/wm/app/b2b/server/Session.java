// Stand-in for the integration server's API (the host), not part of the package.
package com.wm.app.b2b.server;

import java.util.Locale;

/** A client session: its user and locale. */
public class Session {
	private final User user;
	private final Locale locale;

	public Session(User user, Locale locale) {
		this.user = user;
		this.locale = locale;
	}

	public User getUser() {
		return user;
	}

	public Locale getLocale() {
		return locale;
	}
}
