// Stand-in for the integration server's API (the host), not part of the package.
package com.wm.util;

import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;

/** Rows under fixed column names; each row is a document keyed by column. */
public class Table {
	private final String[] cols;
	private final List<Values> rows = new ArrayList<Values>();

	public Table(String[] cols) {
		this.cols = cols;
	}

	public void addRow(Object[] row) {
		Values v = new Values();
		for (int i = 0; i < cols.length; i++)
			v.put(cols[i], i < row.length ? row[i] : null);
		rows.add(v);
	}

	public Values getRow(int i) {
		return rows.get(i);
	}

	public int getRowCount() {
		return rows.size();
	}

	public IData[] getItems() {
		return rows.toArray(new IData[rows.size()]);
	}
}
