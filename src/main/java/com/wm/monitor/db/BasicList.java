package com.wm.monitor.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * All rows of a result, read at once, with a cursor over them. Column names are upper-cased.
 */
public class BasicList {

	private final String[] fields;
	private List<Object[]> rows = new ArrayList<Object[]>();
	private int position = -1;

	public BasicList(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		fields = new String[md.getColumnCount()];
		for (int i = 0; i < fields.length; i++)
			fields[i] = md.getColumnLabel(i + 1).toUpperCase(Locale.ROOT);
		while (rs.next()) {
			Object[] row = new Object[fields.length];
			for (int i = 0; i < fields.length; i++)
				row[i] = rs.getObject(i + 1);
			rows.add(row);
		}
	}

	public String[] getFields() {
		return fields;
	}

	public int getRowCount() {
		return rows.size();
	}

	/** Moves to the next row; false past the last. */
	public boolean next() {
		if (position + 1 >= rows.size())
			return false;
		position++;
		return true;
	}

	public Object[] getRow() {
		return rows.get(position);
	}

	/** The position of a column, -1 when the result has none of that name. */
	public int getIndex(String column) {
		for (int i = 0; i < fields.length; i++)
			if (fields[i].equalsIgnoreCase(column))
				return i;
		return -1;
	}

	/**
	 * Keeps the rows whose column value is one of the keys: INCLUDEALL keeps all, null keeps none.
	 * The cursor goes back before the first row.
	 */
	public void filter(String column, List<String> keys) {
		position = -1;
		if (keys != null && keys.contains("INCLUDEALL"))
			return;
		int index = getIndex(column);
		List<Object[]> kept = new ArrayList<Object[]>();
		for (Object[] row : rows)
			if (keys != null && row[index] != null && keys.contains(row[index].toString()))
				kept.add(row);
		rows = kept;
	}
}
