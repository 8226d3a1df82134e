// Stand-in for the integration server's API (the host), not part of the package.
package com.wm.app.b2b.server;

/** The failure of a service, as the host reports it to its caller. */
public class ServiceException extends Exception {
	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(Throwable cause) {
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
	}
}
