package com.wm.monitor.db;

import com.wm.monitor.common.util.PkgUtil;
import com.wm.util.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;

/**
 * Status labels and the plain JDBC calls that the app classes share.
 */
public class DbUtil {

	/** The label of a status code, status.unknown for a code without one. */
	public static String getStatusDecode(int status) {
		String key = "status." + status;
		String label = PkgUtil.lbl(key);
		return label.equals(key) ? PkgUtil.lbl("status.unknown") : label;
	}

	/** Runs a query with its parameters on a connection of the data source. */
	public static BasicList query(ISDataSource ds, String sql, Object... params) throws SQLException {
		try (Connection c = ds.getConnection()) {
			return query(c, sql, params);
		}
	}

	public static BasicList query(Connection c, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(c, sql, params)) {
			return new BasicList(ps.executeQuery());
		}
	}

	/** Runs an insert, update or delete; returns the rows it changed. */
	public static int update(ISDataSource ds, String sql, Object... params) throws SQLException {
		try (Connection c = ds.getConnection()) {
			return update(c, sql, params);
		}
	}

	public static int update(Connection c, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(c, sql, params)) {
			return ps.executeUpdate();
		}
	}

	/** The rows of a list as a Table keyed by its upper-case column names. */
	public static Table toTable(BasicList bl) {
		Table t = new Table(bl.getFields());
		while (bl.next())
			t.addRow(bl.getRow());
		return t;
	}

	/** "(?, ..., ?)": n parameter marks, for a VALUES or IN list. */
	public static String marks(int n) {
		return "(" + String.join(", ", Collections.nCopies(n, "?")) + ")";
	}

	private static PreparedStatement prepare(Connection c, String sql, Object[] params) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		return ps;
	}
}
