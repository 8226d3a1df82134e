/*
 * Runs the pub.monitor.archive services through the host against the ProcessAudit database and a
 * separate Archive database, then checks the results by counting rows in either one. Before each
 * test, TestDb.reset empties both databases and signs in Administrator. The seed then adds
 * process, step, alert, service, activation, document and server-log rows. Most rows carry
 * timestamps near the epoch, and a few carry NOW, so a cut-off moves only some of them. Tests that
 * switch the user or the config keep that change until the next reset.
 */
package pub.monitor;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.monitor.TestDb;
import com.wm.monitor.common.util.PkgUtil;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;
import com.wm.monitor.db.ISDataSource;
import com.wm.util.Table;
import com.wm.util.Values;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ArchiveTest {

	/**
	 * Read once when the class loads, so the rows stamped NOW and the time() strings in the last
	 * test share one reference point. A "days 1" cut-off falls between NOW and timestamps such as
	 * 1000.
	 */
	static final long NOW = System.currentTimeMillis();

	@BeforeEach
	void seed() throws Exception {
		TestDb.reset();
		String pra = "INSERT INTO PRA_PROCESS_RECENT (INSTANCEID, PROCESSKEY, STATUS, AUDITTIMESTAMP) VALUES (?, ?, ?, ?)";
		// With status "2,4", model Sales/Order and the early todate, the first test selects old1
		// (status 2) and old2 (status 4). It leaves out running (status 1), hire (other model) and
		// new (stamped NOW).
		TestDb.exec(pra, "old1", "Sales/Order", 2, 1000L);
		TestDb.exec(pra, "old2", "Sales/Order", 4, 2000L);
		TestDb.exec(pra, "running", "Sales/Order", 1, 3000L);
		TestDb.exec(pra, "hire", "Hr/Hire", 2, 1000L);
		TestDb.exec(pra, "new", "Sales/Order", 2, NOW);
		TestDb.exec("INSERT INTO WMPROCESSSTEP (INSTANCEID, STEPID, STATUS) VALUES ('old1', 'S1', 2), ('new', 'S1', 2)");
		TestDb.exec("INSERT INTO WMPROCESSALERT (INSTANCEID, MESSAGE) VALUES ('old2', 'late')");
		// Only c1 lies before a one-day cut-off, so serviceArchive is expected to move one row and
		// leave c2.
		TestDb.exec("INSERT INTO WMSERVICE (CONTEXTID, STATUS, AUDITTIMESTAMP) VALUES ('c1', 1, 1000), ('c2', 1, ?)", NOW);
		TestDb.exec("INSERT INTO WMACTIVATION (ACTIVATIONID, STATUS, AUDITTIMESTAMP) VALUES ('a1', 1, 1000), ('a2', 2, 1000)");
		TestDb.exec("INSERT INTO WMDOCUMENT (DOCUMENTID, AUDITTIMESTAMP) VALUES ('d1', 1000)");
		// Two identical rows with nothing to tell them apart; serverArchive is expected to move
		// both.
		TestDb.exec("INSERT INTO WMSERVERLOG (SERVERID, AUDITTIMESTAMP) VALUES ('s1', 1000), ('s1', 1000)");
	}

	static Values call(String service, Object... params) throws Exception {
		return TestDb.call("pub.monitor.archive", service, params);
	}

	/**
	 * The argument is a table name, optionally followed by a WHERE clause, appended to SELECT
	 * COUNT(*). Only the first row is read, and its value must come back as a Long for the cast.
	 */
	static long count(String alias, String sql) throws Exception {
		BasicList bl = DbUtil.query(new ISDataSource(alias), "SELECT COUNT(*) FROM " + sql);
		bl.next();
		return (Long) bl.getRow()[0];
	}

	/**
	 * Formats in the JVM's default zone, in the same text shape as the STARTTIME values written
	 * directly in the tests below.
	 */
	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	@Test
	void processArchiveCopiesThenDeletesInBatchesAndDeleteOnlyDeletes() throws Exception {
		// batchSize 1 forces one row per batch. The end state should still hold: three rows left
		// in the audit table, old1 and old2 in the archive along with old1's step and old2's
		// alert, and one COMPLETED status row with ROWCOUNT 2.
		Values p = call("processArchive", "todate", "2020-01-01", "archiveAction", "archive", "status", "2,4",
				"batchSize", "1", "modelId", new String[] { "Sales/Order" });
		assertEquals(PkgUtil.lbl("119.306"), p.getString("message"));
		assertEquals(3, count("ProcessAudit", "PRA_PROCESS_RECENT"));
		assertEquals(2, count("Archive", "PRA_PROCESS_RECENT WHERE INSTANCEID IN ('old1', 'old2')"));
		assertEquals(1, count("Archive", "WMPROCESSSTEP WHERE INSTANCEID = 'old1'"));
		assertEquals(1, count("Archive", "WMPROCESSALERT"));
		assertEquals(1, count("ProcessAudit", "WMPROCESSSTEP") + count("ProcessAudit", "WMPROCESSALERT"));
		assertEquals(1, count("ProcessAudit", "WMARCHIVESTATUS WHERE STATUS = 'COMPLETED' AND ROWCOUNT = 2"));

		// A delete with days 1 and no status or model filter removes running and hire from the
		// audit table and keeps new. The archive still holds only the two rows copied earlier,
		// which shows that delete does not copy.
		p = call("processArchive", "days", "1", "archiveAction", "delete");
		assertEquals(PkgUtil.lbl("119.318"), p.getString("message"));
		assertEquals(1, count("ProcessAudit", "PRA_PROCESS_RECENT"));
		assertEquals(2, count("Archive", "PRA_PROCESS_RECENT"));
	}

	@Test
	void missingCutOffIsAnErrorMessageAndDoesNothing() throws Exception {
		// Without todate or days, the service reports message 2 naming todate, deletes nothing and
		// writes no status row, so validation comes before the run is recorded.
		Values p = call("processArchive", "archiveAction", "delete");
		assertEquals(PkgUtil.msg(2, "todate", Locale.ENGLISH), p.getString("errorMessage"));
		assertEquals(5, count("ProcessAudit", "PRA_PROCESS_RECENT"));
		assertEquals(0, count("ProcessAudit", "WMARCHIVESTATUS"));
	}

	@Test
	void otherAreasNeedThePrivilegeUnlessJdbcArchive() throws Exception {
		// For a user without the privilege, each of the five services is expected to answer with
		// message 323 and to write no status row.
		TestDb.signIn("nobody");
		for (String service : new String[] { "processArchive", "serviceArchive", "activationArchive", "documentArchive", "serverArchive" })
			assertEquals(PkgUtil.msg(323, Locale.ENGLISH), call(service, "days", "1").getString("message"));
		assertEquals(0, count("ProcessAudit", "WMARCHIVESTATUS"));

		// config builds a fresh copy of the shipped settings plus this line. The user stays
		// nobody, so the next three calls pass only because of jdbcArchive.
		TestDb.config("wm.monitor.jdbcArchive=true");
		assertEquals(PkgUtil.lbl("119.310"), call("serviceArchive", "days", "1").getString("message"));
		assertEquals(1, count("Archive", "WMSERVICE WHERE CONTEXTID = 'c1'"));
		// Deletes activations with status 2 older than a day: a2 goes and a1 stays.
		assertEquals(PkgUtil.lbl("119.320"), call("activationArchive", "days", "1", "archiveAction", "delete", "status", "2").getString("message"));
		assertEquals(1, count("ProcessAudit", "WMACTIVATION WHERE STATUS = 1"));
		assertEquals(PkgUtil.lbl("119.314"), call("documentArchive", "todate", "2020-01-01").getString("message"));
		assertEquals(1, count("Archive", "WMDOCUMENT"));
		TestDb.signIn("Administrator");
		// Calling config with no lines points the property at a new copy of the shipped settings,
		// which drops jdbcArchive again.
		TestDb.config();
		assertEquals(PkgUtil.lbl("119.317"), call("serverArchive", "days", "1").getString("message"));
		assertEquals(2, count("Archive", "WMSERVERLOG"));
		assertEquals(0, count("ProcessAudit", "WMSERVERLOG"));
		// Four rows, one for each run in this test that got past the privilege check.
		// serverArchive, the last of them, is expected first.
		Table info = (Table) call("getArchiveInfo").get("archiveInfo");
		assertEquals(4, info.getRowCount());
		assertEquals("serverArchive", info.getRow(0).getString("OPERATION"));
	}

	@Test
	void aFailedRunIsAnErrorRowAndLogAndKeepsTheRows() throws Exception {
		// Points the Archive alias at a database that cannot be opened, so the copy fails before
		// anything is deleted from the audit side.
		TestDb.config("wm.monitor.jdbc.Archive.url=jdbc:postgresql://localhost:5432/no_such_database");
		Values p = call("serviceArchive", "days", "1");
		assertTrue(p.getString("errorMessage").startsWith("Archive failed"));
		assertEquals(2, count("ProcessAudit", "WMSERVICE"));
		assertEquals(1, count("ProcessAudit", "WMARCHIVESTATUS WHERE STATUS = 'ERROR'"));
		assertEquals(1, count("ProcessAudit", "WMARCHIVEERRORLOG WHERE PROCEDURENAME = 'serviceArchive'"));
	}

	@Test
	void getArchiveStatusGivesTheNewestRun() throws Exception {
		// The EXECUTING run is inserted first but starts a day later, so the single row returned
		// must be picked by STARTTIME, not by insertion order.
		String run = "INSERT INTO WMARCHIVESTATUS (OPERATION, STATUS, STARTTIME) VALUES ('serverArchive', ?, ?)";
		TestDb.exec(run, "EXECUTING", "2024-05-02 10:00:00");
		TestDb.exec(run, "COMPLETED", "2024-05-01 10:00:00");
		Table t = (Table) call("getArchiveStatus").get("archiveStatus");
		assertEquals(1, t.getRowCount());
		assertEquals("EXECUTING", t.getRow(0).getString("STATUS"));
		assertEquals("2024-05-02 10:00:00", t.getRow(0).getString("STARTTIME"));
	}

	@Test
	void setOperationParametersStoresEachParameter() throws Exception {
		// The same Values object is changed and sent again. The second call must report message
		// 326 and leave one retainDays row holding 7.
		Values params = new Values();
		params.put("retainDays", "30");
		call("setOperationParameters", "parameters", params);
		params.put("retainDays", "7");
		assertEquals(PkgUtil.msg(326), call("setOperationParameters", "parameters", params).getString("message"));
		assertEquals(1, count("ProcessAudit", "WMOPERATIONPARAMETER WHERE PARAMNAME = 'retainDays' AND PARAMVALUE = '7'"));
	}

	@Test
	void setArchiveStatusToErrorInEachBranch() throws Exception {
		// Two hours before NOW, which is past the one-hour limit passed as maxHours 1 and
		// maxMinutes 0. Columns: stored status, start time, procedureName passed in, expected
		// message, status expected afterwards.
		String old = time(NOW - 2 * 3600000L);
		Object[][] cases = { { "EXECUTING", old, "serverArchive", PkgUtil.msg(331), "ERROR" },
				{ "EXECUTING", old, "processArchive", PkgUtil.msg(329, PkgUtil.msg(330, "processArchive", "serverArchive")), "EXECUTING" },
				{ "EXECUTING", time(NOW), "serverArchive", PkgUtil.msg(329, PkgUtil.msg(332, 0L, 60L)), "EXECUTING" },
				{ "ERROR", old, "serverArchive", PkgUtil.msg(329, PkgUtil.msg(333)), "ERROR" },
				{ "COMPLETED", old, "serverArchive", PkgUtil.msg(329, PkgUtil.msg(334)), "COMPLETED" } };
		for (Object[] c : cases) {
			// Each case starts from exactly one status row and one error-log row, so the counts
			// below are absolute.
			TestDb.exec("DELETE FROM WMARCHIVESTATUS");
			TestDb.exec("DELETE FROM WMARCHIVEERRORLOG");
			TestDb.exec("INSERT INTO WMARCHIVESTATUS (OPERATION, STATUS, STARTTIME) VALUES ('serverArchive', ?, ?)", c[0], c[1]);
			TestDb.exec("INSERT INTO WMARCHIVEERRORLOG (ERRORTIME, PROCEDURENAME) VALUES (1, 'serverArchive')");
			Values p = call("setArchiveStatusToError", "maxHours", "1", "maxMinutes", "0", "procedureName", c[2]);
			assertEquals(c[3], p.getString("message"));
			assertEquals(1, count("ProcessAudit", "WMARCHIVESTATUS WHERE STATUS = '" + c[4] + "'"));
			// Only the first case (a stale EXECUTING run of the same procedure) turns the run to
			// ERROR and adds a second error-log row. The other cases leave both tables as they
			// were.
			assertEquals(c == cases[0] ? 2 : 1, count("ProcessAudit", "WMARCHIVEERRORLOG"));
		}
	}
}
