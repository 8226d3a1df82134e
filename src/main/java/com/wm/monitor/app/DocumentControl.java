package com.wm.monitor.app;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.common.util.PkgUtil;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;
import com.wm.monitor.util.MonitorDbUtil;
import com.wm.util.coder.JSONCoder;

import java.nio.charset.StandardCharsets;

/**
 * Publishes a logged document (WMDOCUMENT) again.
 */
public class DocumentControl {

	/** Publishes the given document, or the logged one when null, as the logged document type. */
	public static void resubmit(String docID, IData document) throws Exception {
		Object[] logged = getLogged("SELECT DOCUMENTTYPE, DOCUMENT FROM WMDOCUMENT WHERE DOCUMENTID = ?", docID, 251,
				document);
		IData pipe = IDataFactory.create();
		ValuesEmulator.put(pipe, "documentTypeName", logged[0]);
		ValuesEmulator.put(pipe, "document", logged[1]);
		Service.doInvoke("pub.publish", "publish", pipe);
	}

	/**
	 * The row of a logged id, (name, JSON); the JSON decoded to a document, or replaced by the given
	 * one. An unknown id is a MonitorException with message msgId.
	 */
	static Object[] getLogged(String sql, String id, int msgId, IData given) throws Exception {
		BasicList bl = DbUtil.query(MonitorDbUtil.getISDataSource(), sql, id);
		if (!bl.next()) {
			Debug.logError(msgId, 119, id);
			throw new MonitorException(PkgUtil.msg(msgId, id));
		}
		Object[] row = bl.getRow();
		row[1] = given != null ? given : new JSONCoder().decodeFromBytes(((String) row[1]).getBytes(StandardCharsets.UTF_8));
		return row;
	}
}
