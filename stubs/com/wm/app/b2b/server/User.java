// Stand-in for the integration server's API (the host), not part of the package.
package com.wm.app.b2b.server;

/** The signed-in user. Sign-in itself is not rebuilt: the host only carries the name. */
public class User {
	private final String name;

	public User(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
