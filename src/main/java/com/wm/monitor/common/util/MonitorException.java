package com.wm.monitor.common.util;

/**
 * A failure of the package's own logic; the services turn it into a ServiceException.
 */
public class MonitorException extends Exception {

	public MonitorException(Throwable cause) {
		super(cause.toString(), cause);
	}

	public MonitorException(String message) {
		super(message);
	}

	public MonitorException(Throwable cause, String message) {
		super(message, cause);
	}
}
