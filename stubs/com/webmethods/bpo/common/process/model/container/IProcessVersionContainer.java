// Stand-in for the process model library of the host, not part of the package.
package com.webmethods.bpo.common.process.model.container;

import com.webmethods.bpo.common.process.model.IProcess;

import java.util.Map;

/** The deployments of one process key. */
public interface IProcessVersionContainer {
	/** Model version -> the process of its highest deployment. */
	Map<String, IProcess> getAllLatestModelVersions();
}
