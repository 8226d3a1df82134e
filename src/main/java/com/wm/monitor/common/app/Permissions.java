package com.wm.monitor.common.app;

import com.wm.app.b2b.server.Service;
import com.wm.monitor.common.util.MonitorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The users' privileges, settings and data-level security (DLS) filters, from the settings
 * wm.monitor.dlsEnabled and wm.monitor.user.<name>.*.
 */
public class Permissions {

	public static boolean dlsEnabled = Boolean.parseBoolean(MonitorUtil.getMonitorProperty("wm.monitor.dlsEnabled"));

	/** Whether the current user holds the privilege alias. */
	public static boolean isPrivilegeGranted(String alias) {
		List<String> privileges = getFilterSetting(Service.getUser().getName(), "privileges");
		return privileges != null && privileges.contains(alias);
	}

	public static boolean isDLSEnabled(String user) {
		return dlsEnabled;
	}

	/** The filter of a principal; only users ("User") have filters. */
	public static List<String> getFilterAllowance(String principalType, String name, String filter) {
		return "User".equals(principalType) ? getFilterSetting(name, filter) : null;
	}

	/** The comma list of the user's setting, or null when the user has none. */
	public static List<String> getFilterSetting(String user, String filter) {
		String value = MonitorUtil.getMonitorProperty("wm.monitor.user." + user + "." + filter);
		if (value == null)
			return null;
		List<String> list = new ArrayList<String>();
		for (String s : value.split(","))
			if (!s.trim().equals(""))
				list.add(s.trim());
		return list;
	}

	public static boolean getBooleanSetting(String user, String setting) {
		return Boolean.parseBoolean(MonitorUtil.getMonitorProperty("wm.monitor.user." + user + "." + setting));
	}
}
