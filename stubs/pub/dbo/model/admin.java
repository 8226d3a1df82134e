// Stand-in for the process engine of the host, not part of the package.
package pub.dbo.model;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;
import com.wm.monitor.util.MonitorDbUtil;
import com.wm.util.Values;

/** The deployed models, one per process key of WMPROCESSDEFINITION ("Project/Model"). */
public class admin {

	public static void list(IData pipeline) throws Exception {
		BasicList bl = DbUtil.query(MonitorDbUtil.getISDataSource(),
				"SELECT DISTINCT PROCESSKEY FROM WMPROCESSDEFINITION ORDER BY PROCESSKEY");
		IData[] models = new IData[bl.getRowCount()];
		for (int i = 0; bl.next(); i++) {
			String key = (String) bl.getRow()[0];
			int slash = key.indexOf('/');
			Values model = new Values();
			model.put("ProjectName", slash < 0 ? "" : key.substring(0, slash));
			model.put("ModelName", key.substring(slash + 1));
			models[i] = model;
		}
		ValuesEmulator.put(pipeline, "Models", models);
	}
}
