/*
 * Sends each message to the com.wm.monitor logger as "[facility.id]" followed by its arguments.
 * logCritical, logError and logDebug map to SEVERE, WARNING and FINE, while logDebugPlus logs at
 * INFO only under a numeric threshold.
 */
package com.wm.monitor.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The package's log: messages by id and facility, with their arguments, to java.util.logging.
 * Debug lines are written only up to the level set by wm.monitor.debugLevel.
 */
public class Debug {

	private static final Logger LOG = Logger.getLogger("com.wm.monitor");

	public static void logCritical(int id, int facility, Object... args) {
		log(Level.SEVERE, id, facility, args);
	}

	public static void logError(int id, int facility, Object... args) {
		log(Level.WARNING, id, facility, args);
	}

	public static void logDebug(int id, int facility, Object... args) {
		log(Level.FINE, id, facility, args);
	}

	public static void logDebugPlus(int level, int id, int facility, Object... args) {
		String setting = MonitorUtil.getMonitorProperty("wm.monitor.debugLevel");
		// With no setting the threshold is 0, so only levels 0 and below pass. A non-numeric
		// setting throws NumberFormatException to the caller.
		int max = setting == null ? 0 : Integer.parseInt(setting.trim());
		if (level <= max)
			log(Level.INFO, id, facility, args);
	}

	public static String stackTraceToString(Throwable t) {
		StringWriter w = new StringWriter();
		t.printStackTrace(new PrintWriter(w));
		return w.toString();
	}

	private static void log(Level level, int id, int facility, Object[] args) {
		// The check skips building the text when the level is off. deepToString also expands
		// nested arrays; for example id 40, facility 119 and args {1, "x"} give "[119.40] [1, x]".
		if (LOG.isLoggable(level))
			LOG.log(level, "[" + facility + "." + id + "] " + Arrays.deepToString(args));
	}
}
