// Stand-in for the process model library of the host, not part of the package.
package com.webmethods.bpo.common.process.model.container;

import java.util.Collection;

/** The deployed process models, loaded from the audit database. */
public interface IProcessContainer {
	DataSourceManager getDataSourceManager();

	void loadProcess() throws Exception;

	Collection<String> getProcessIds();

	IProcessVersionContainer getProcessById(String processKey);
}
