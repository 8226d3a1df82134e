package com.wm.imonitor.app;

import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;

/**
 * The instances a search found of one model version, with their counts.
 */
public class InstancesContainer {

	private final InstanceCountData countData;
	private final List<IData> instances = new ArrayList<IData>();

	InstancesContainer(InstanceCountData countData) {
		this.countData = countData;
	}

	/** Counts an instance of the given status, and keeps its record when one is given. */
	void add(int status, IData instance) {
		countData.count(status);
		if (instance != null)
			instances.add(instance);
	}

	public InstanceCountData getInstanceCountData() {
		return countData;
	}

	public IData[] getInstances() {
		return instances.toArray(new IData[instances.size()]);
	}
}
