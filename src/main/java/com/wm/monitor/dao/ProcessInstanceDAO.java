package com.wm.monitor.dao;

import com.wm.data.IData;
import com.wm.monitor.common.util.MonitorException;

import java.util.List;

/**
 * Reads process instance records.
 */
public interface ProcessInstanceDAO {

	/** The instance records matching the pipeline's instanceId. */
	List<IData> getInstanceList(IData pipeline) throws MonitorException;
}
