/*
 * Owns one connection and one statement for a single SQL text. Callers bind strings, run the query
 * and must call close to release the connection.
 */
package com.wm.monitor.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A prepared statement on its own connection of a data source; close releases both.
 */
public class ISPreparedStatement {

	private final Connection connection;
	private final PreparedStatement statement;

	public ISPreparedStatement(ISDataSource ds, String sql) throws SQLException {
		connection = ds.getConnection();
		statement = connection.prepareStatement(sql);
	}

	public void setString(int index, String value) throws SQLException {
		statement.setString(index, value);
	}

	public ResultSet executeQuery() throws SQLException {
		return statement.executeQuery();
	}

	public boolean isClosed() throws SQLException {
		// Reports the connection's state, not the statement's.
		return connection.isClosed();
	}

	public void close() throws SQLException {
		try {
			// The finally closes the connection even when closing the statement throws.
			statement.close();
		} finally {
			connection.close();
		}
	}
}
