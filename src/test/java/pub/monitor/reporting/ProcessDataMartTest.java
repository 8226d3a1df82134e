/*
 * Tests the process data mart stages: extract fills WMDM_STAGE, transformAndLoad fills WMDM_FACT,
 * aggregateDay fills WMDM_DAY, and populateProcessDataMart runs all three. rows calls one stage
 * and then renders a query's rows as joined Arrays.toString text for a single string comparison.
 */
package pub.monitor.reporting;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.ServiceException;
import com.wm.monitor.TestDb;
import com.wm.monitor.db.BasicList;
import com.wm.monitor.db.DbUtil;
import com.wm.monitor.util.MonitorDbUtil;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProcessDataMartTest {

	/**
	 * Noon in the JVM's zone, so the day derived from FIRSTTIME stays the same whatever the zone;
	 * i5 falls on the following day.
	 */
	static final long NOON = LocalDate.of(2024, 3, 5).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

	@BeforeEach
	void seed() throws Exception {
		TestDb.reset();
		instance("i1", 2, NOON, 1000);
		instance("i2", 1024, NOON, 3000);
		instance("i3", 4, NOON, 500);
		instance("i4", 8, NOON, 700);
		instance("i5", 32, NOON + 86400000L, 5000);
	}

	/**
	 * AUDITTIMESTAMP is FIRSTTIME plus the duration; for example, i1 gets NOON + 1000 and a fact
	 * duration of 1000.
	 */
	static void instance(String id, int status, long first, long duration) throws Exception {
		TestDb.exec("INSERT INTO PRA_PROCESS_RECENT (INSTANCEID, PROCESSKEY, STATUS, FIRSTTIME, AUDITTIMESTAMP) "
				+ "VALUES (?, 'Sales/Order', ?, ?, ?)", id, status, first, first + duration);
	}

	static String rows(String service, String sql) throws Exception {
		TestDb.call("pub.monitor.reporting.processDataMart", service);
		BasicList bl = DbUtil.query(MonitorDbUtil.getISDataSource(), sql);
		StringBuilder s = new StringBuilder();
		while (bl.next())
			s.append(Arrays.toString(bl.getRow()));
		return s.toString();
	}

	@Test
	void extractStagesTheInstances() throws Exception {
		assertEquals("[5]", rows("extract", "SELECT COUNT(*) FROM WMDM_STAGE"));
	}

	@Test
	void transformGivesCategoryDayAndDurationOfFinishedInstances() throws Exception {
		rows("extract", "SELECT 1");
		// Per the expected rows, statuses 2 and 1024 map to completed, 4 to needsAttention, 8 to
		// running and 32 to canceled. Only needsAttention and running facts have a null duration.
		assertEquals("[i1, 2024-03-05, completed, 1000][i2, 2024-03-05, completed, 3000][i3, 2024-03-05, needsAttention, null]"
				+ "[i4, 2024-03-05, running, null][i5, 2024-03-06, canceled, 5000]",
				rows("transformAndLoad", "SELECT INSTANCEID, DAY, CATEGORY, DURATIONMS FROM WMDM_FACT ORDER BY INSTANCEID"));
	}

	@Test
	void aggregateDayTotalsTheFactsOfAModelAndDay() throws Exception {
		String fact = "INSERT INTO WMDM_FACT VALUES (?, 'Sales/Order', DATE '2024-03-05', ?, ?)";
		TestDb.exec(fact, "i1", "completed", 1000);
		TestDb.exec(fact, "i2", "completed", 2001);
		TestDb.exec(fact, "i3", "needsAttention", null);
		TestDb.exec(fact, "i4", "running", null);
		TestDb.exec(fact, "i5", "suspended", null);
		// Columns are model, day, total, completed, failed, running and average duration. Average:
		// (1000 + 2001) / 2 = 1500.5, rounded to 1501 from the two non-null durations; the
		// suspended fact counts only in the total.
		assertEquals("[Sales/Order, 2024-03-05, 5, 2, 1, 1, 1501]", rows("aggregateDay", "SELECT * FROM WMDM_DAY"));
	}

	@Test
	void populateRefillsAllStages() throws Exception {
		rows("populateProcessDataMart", "SELECT 1");
		instance("i6", 1, NOON, 0);
		// Running twice still gives five rows on the first day (i1 to i4 and the new i6), so a run
		// replaces rather than appends. Running 2 counts i4 and i6, the average is (1000 + 3000) /
		// 2, and the canceled i5's 5000 stands alone on the next day.
		assertEquals("[2024-03-05, 5, 2, 1, 2, 2000][2024-03-06, 1, 0, 0, 0, 5000]",
				rows("populateProcessDataMart", "SELECT DAY, TOTAL, COMPLETED, FAILED, RUNNING, AVGDURATIONMS FROM WMDM_DAY ORDER BY DAY"));
	}

	@Test
	void aFailedStageFailsPopulate() throws Exception {
		// With the source table gone, populate must throw rather than report success.
		TestDb.exec("DROP TABLE PRA_PROCESS_RECENT");
		assertThrows(ServiceException.class, () -> rows("populateProcessDataMart", "SELECT 1"));
	}
}
