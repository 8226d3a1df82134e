package com.wm.monitor.common.util;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Helpers shared by the services: errors, required inputs and the package's settings.
 */
public class MonitorUtil {

	/** Turns any failure into the ServiceException that the host reports for path:method. */
	public static void rethrow(Throwable e, String path, String method) throws ServiceException {
		throw new ServiceException(path + ":" + method + ": " + (e.getMessage() != null ? e.getMessage() : e.toString()));
	}

	/** A missing or empty input is a MonitorException. */
	public static String getRequiredParam(IData pipeline, String name) throws MonitorException {
		String value = ValuesEmulator.getString(pipeline, name);
		if (value == null || value.equals(""))
			throw new MonitorException(PkgUtil.msg(2, name));
		return value;
	}

	public static int getRequiredInt(IData pipeline, String name) throws MonitorException {
		return Integer.parseInt(getRequiredParam(pipeline, name).trim());
	}

	/**
	 * A setting of config/monitor.cnf, or of the file named by the system property
	 * wm.monitor.config. The file is read on each call, so a changed setting takes effect at once.
	 */
	public static String getMonitorProperty(String name) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("wm.monitor.config", "config/monitor.cnf"))) {
			p.load(in);
		} catch (IOException e) {
			return null;
		}
		String value = p.getProperty(name);
		return value == null ? null : value.trim();
	}
}
