package com.wm.monitor.app;

import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorException;
import com.wm.monitor.db.Constants;
import com.wm.monitor.db.DbUtil;
import com.wm.monitor.util.MonitorDbUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The process data mart: the instances staged from PRA_PROCESS_RECENT (WMDM_STAGE), one fact a
 * staged instance (WMDM_FACT) and the totals per model and day (WMDM_DAY). Each stage refills its
 * table in one transaction.
 */
public class ProcessDataMart implements Constants {

	private static final String[] CATEGORIES = { "running", "completed", "needsAttention", "suspended", "canceled",
			"terminated", "interrupted" };
	private static final int[][] CODES = { RUNNING_STATUSES, COMPLETED_STATUSES, NEEDS_ATTENTION_STATUSES,
			{ STATUS_SUSPENDED }, { STATUS_CANCELED }, { STATUS_TERMINATED }, { STATUS_INTERRUPTED } };
	/** The categories of an instance that has ended; only these have a duration. */
	private static final String[] FINISHED = { "completed", "canceled", "terminated" };

	public static void extract() throws MonitorException {
		refill("WMDM_STAGE", "INSERT INTO WMDM_STAGE SELECT * FROM PRA_PROCESS_RECENT");
	}

	/**
	 * A fact: the day of FIRSTTIME, the category of the status (none for other codes) and, once
	 * finished, AUDITTIMESTAMP - FIRSTTIME.
	 */
	public static void transform() throws MonitorException {
		StringBuilder category = new StringBuilder("CASE");
		List<Object> params = new ArrayList<Object>();
		params.add(FINISHED);
		for (int i = 0; i < CATEGORIES.length; i++) {
			category.append(" WHEN STATUS = ANY(?) THEN ?");
			params.add(CODES[i]);
			params.add(CATEGORIES[i]);
		}
		refill("WMDM_FACT", "INSERT INTO WMDM_FACT SELECT INSTANCEID, PROCESSKEY, DAY, CATEGORY, CASE WHEN CATEGORY "
				+ "= ANY(?) THEN AUDITTIMESTAMP - FIRSTTIME END FROM (SELECT INSTANCEID, PROCESSKEY, FIRSTTIME, "
				+ "AUDITTIMESTAMP, CAST(TO_TIMESTAMP(FIRSTTIME / 1000.0) AS DATE) AS DAY, " + category
				+ " END AS CATEGORY FROM WMDM_STAGE) s", params.toArray());
	}

	/** FAILED counts the needsAttention facts; the average is over the finished ones. */
	public static void aggregateByDay() throws MonitorException {
		refill("WMDM_DAY", "INSERT INTO WMDM_DAY SELECT PROCESSKEY, DAY, COUNT(*), COUNT(*) FILTER (WHERE CATEGORY = ?), "
				+ "COUNT(*) FILTER (WHERE CATEGORY = ?), COUNT(*) FILTER (WHERE CATEGORY = ?), "
				+ "CAST(ROUND(AVG(DURATIONMS)) AS BIGINT) FROM WMDM_FACT GROUP BY PROCESSKEY, DAY",
				"completed", "needsAttention", "running");
	}

	private static void refill(String table, String insert, Object... params) throws MonitorException {
		try (Connection c = MonitorDbUtil.getISDataSource().getConnection()) {
			c.setAutoCommit(false);
			DbUtil.update(c, "DELETE FROM " + table);
			DbUtil.update(c, insert, params);
			c.commit();
		} catch (SQLException e) {
			Debug.logError(31, 119, table, e.toString());
			throw new MonitorException(e);
		}
	}
}
