package com.wm.imonitor;

import com.wm.app.b2b.server.User;
import com.wm.data.IData;
import com.wm.monitor.common.util.MonitorException;

/**
 * The model lookups that a Model object offers.
 */
public interface IModel {
	IData[] getAllModels() throws MonitorException;

	IData[] getAllModelsCache() throws MonitorException;

	IData[] getSteps(String modelId, String version, boolean getIcon, User user) throws MonitorException;
}
