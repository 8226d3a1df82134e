package com.wm.imonitor.app;

import com.wm.data.IData;

import java.util.List;

/**
 * The result of a search: the overall counts, one container per model version and the page of
 * instances asked for.
 */
public class ModelInstancesContainer {

	private final InstanceCountData instanceCount;
	private final List<InstancesContainer> containers;
	private final IData[] instances;

	ModelInstancesContainer(InstanceCountData instanceCount, List<InstancesContainer> containers, IData[] instances) {
		this.instanceCount = instanceCount;
		this.containers = containers;
		this.instances = instances;
	}

	public InstanceCountData getInstanceCount() {
		return instanceCount;
	}

	public List<InstancesContainer> getContainers() {
		return containers;
	}

	public IData[] getInstances() {
		return instances;
	}
}
