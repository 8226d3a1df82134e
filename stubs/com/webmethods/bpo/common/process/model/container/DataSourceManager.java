// Stand-in for the process model library of the host, not part of the package.
package com.webmethods.bpo.common.process.model.container;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

/** The data sources a container reads through, by name. */
public class DataSourceManager {
	private final Map<String, DataSource> sources = new HashMap<String, DataSource>();

	public void addDataSource(String name, DataSource ds) {
		sources.put(name, ds);
	}

	public DataSource getDataSource(String name) {
		return sources.get(name);
	}
}
