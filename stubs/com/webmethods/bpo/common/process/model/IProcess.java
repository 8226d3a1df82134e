// Stand-in for the process model library of the host, not part of the package.
package com.webmethods.bpo.common.process.model;

import java.util.Date;

/** One deployment of a process model. */
public interface IProcess {
	String getId();

	String getName();

	String getModelVersion();

	ProcessModelType getModelType();

	String getDescription();

	String getCreatedBy();

	String getProcessPath();

	int getVersion();

	boolean getIsEnabled();

	boolean getTrackingEnabled();

	Date getDeploymentTime();
}
