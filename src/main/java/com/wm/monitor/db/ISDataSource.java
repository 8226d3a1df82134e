/*
 * Implements DataSource without pooling. Each connection comes straight from DriverManager, with
 * the url, user and password read from the settings file at the time of the call, so a changed
 * setting applies to the next connection.
 */
package com.wm.monitor.db;

import com.wm.monitor.common.util.MonitorUtil;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * The JDBC pool of an alias (ProcessAudit, Archive): settings wm.monitor.jdbc.<alias>.url, user
 * and password. Each getConnection opens a new connection.
 */
public class ISDataSource implements DataSource {

	private final String alias;

	public ISDataSource(String alias) {
		this.alias = alias;
	}

	public Connection getConnection() throws SQLException {
		String prefix = "wm.monitor.jdbc." + alias + ".";
		String url = MonitorUtil.getMonitorProperty(prefix + "url");
		// An unreadable settings file also makes every lookup null, so this exception is thrown
		// and no connection is tried.
		if (url == null)
			throw new SQLException("no JDBC setting for " + alias);
		// An unset user or password is passed to DriverManager as null.
		return DriverManager.getConnection(url, MonitorUtil.getMonitorProperty(prefix + "user"),
				MonitorUtil.getMonitorProperty(prefix + "password"));
	}

	public Connection getConnection(String user, String password) throws SQLException {
		// The credentials given here are ignored; the alias settings always apply.
		return getConnection();
	}

	public PrintWriter getLogWriter() {
		return null;
	}

	public void setLogWriter(PrintWriter out) {
	}

	public void setLoginTimeout(int seconds) {
	}

	public int getLoginTimeout() {
		return 0;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// getParentLogger and unwrap always throw, and isWrapperFor always answers false.
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("not a wrapper");
	}

	public boolean isWrapperFor(Class<?> iface) {
		return false;
	}
}
