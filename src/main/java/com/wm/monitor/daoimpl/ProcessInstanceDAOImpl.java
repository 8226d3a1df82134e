package com.wm.monitor.daoimpl;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Instance;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.dao.ProcessInstanceDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the instance records from the audit database; an unknown instanceId gives an empty list.
 */
public class ProcessInstanceDAOImpl implements ProcessInstanceDAO {

	public List<IData> getInstanceList(IData pipeline) throws MonitorException {
		List<IData> list = new ArrayList<IData>();
		IData instance = Instance.getInstance(ValuesEmulator.getString(pipeline, "instanceId"));
		if (instance != null)
			list.add(instance);
		return list;
	}
}
