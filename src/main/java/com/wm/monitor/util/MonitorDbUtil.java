package com.wm.monitor.util;

import com.wm.monitor.db.ISDataSource;

/**
 * The data source of the audit database.
 */
public class MonitorDbUtil {

	public static ISDataSource getISDataSource() {
		return new ISDataSource("ProcessAudit");
	}
}
