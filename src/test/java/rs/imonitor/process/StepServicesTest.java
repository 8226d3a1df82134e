/*
 * Tests the rs.imonitor.process step services, each on rows the test itself inserts for instance
 * i1 into an emptied database. The helper rows fills the columns every table shares (instance,
 * step, iteration) plus the named ones, so each row array lists the step ID and iteration first.
 */
package rs.imonitor.process;

import static org.junit.jupiter.api.Assertions.*;
import static rs.imonitor.process.ModelServicesTest.invoke;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.TestDb;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StepServicesTest {

	@BeforeEach
	void seed() throws Exception {
		TestDb.reset();
	}

	static void rows(String table, String cols, Object[]... rows) throws Exception {
		// Each comma-free run of the column list becomes one placeholder, so "LOGTIME,
		// BRIEFMESSAGE" gives "?,?".
		String marks = cols.replaceAll("[^,]+", "?");
		// INSTANCEID is fixed to 'i1'. Each array binds STEPID, then STEPITERATION, then the cols
		// in order.
		for (Object[] r : rows)
			TestDb.exec("INSERT INTO " + table + " (INSTANCEID, STEPID, STEPITERATION, " + cols + ") VALUES ('i1', ?, ?, "
					+ marks + ")", r);
	}

	@Test
	void stepActivityLogsOfOneIterationUnlessTheSettingIsOff() throws Exception {
		rows("WMPROCESSACTIVITYLOG", "LOGTIME, BRIEFMESSAGE", new Object[] { "S1", 1, 20, "b" },
				new Object[] { "S1", 1, 10, "a" }, new Object[] { "S1", 2, 30, "c" });
		// Iteration 1 has two logs, at times 20 and 10. Expecting 'a' first means they come sorted
		// by LOGTIME ascending.
		IData[] logs = invoke("stepActivityLogs", "activityLogs", "instanceID", "i1", "stepID", "S1", "iteration", "1");
		assertEquals(2, logs.length);
		assertEquals("a", ValuesEmulator.getString(logs[0], "BRIEFMESSAGE"));
		TestDb.signIn("nobody");
		// For 'nobody' the key is null, not an empty array.
		assertNull(invoke("stepActivityLogs", "activityLogs", "instanceID", "i1", "stepID", "S1"));
	}

	@Test
	void stepBusinessDataOfEveryIterationWhenNoneIsGiven() throws Exception {
		rows("WMPROCESSCUSTOMDATA", "LOOPITERATION, FIELDNAME, FIELDVALUE", new Object[] { "S1", 1, 0, "total", "5" },
				new Object[] { "S1", 2, 3, "total", "7" });
		// An empty stepIteration counts as none given, so rows from both iterations come back.
		assertEquals(2, invoke("stepBusinessData", "customData", "instanceID", "i1", "stepID", "S1", "stepIteration", "").length);
		// With no stepID, iteration 2 loop 3 matches only the second row, whose value is "7".
		IData[] data = invoke("stepBusinessData", "customData", "instanceID", "i1", "stepIteration", "2", "stepLoopIteration", "3");
		assertEquals("7", ValuesEmulator.getString(data[0], "FIELDVALUE"));
		TestDb.signIn("nobody");
		assertNull(invoke("stepBusinessData", "customData", "instanceID", "i1"));
	}

	@Test
	void stepControlActionsNeedTheStepIteration() throws Exception {
		rows("WMPROCESSCONTROL", "ACTION, USERNAME", new Object[] { "S1", 1, 4, "Administrator" });
		IData[] control = invoke("stepControlActions", "control", "instanceID", "i1", "stepID", "S1", "stepIteration", "1");
		// ACTION comes back as the number 4, not a string.
		assertEquals(4, ValuesEmulator.get(control[0], "ACTION"));
		// Without stepIteration the service fails.
		assertThrows(ServiceException.class, () -> invoke("stepControlActions", "control", "instanceID", "i1", "stepID", "S1"));
	}

	@Test
	void stepDetailsOfTheRowWithThatStatusAndTheUsersSettings() throws Exception {
		// The two rows of S1 iteration 1 differ only in STATUS and SERVERID, so asking for status
		// 2 must pick server 'b'.
		rows("WMPROCESSSTEP", "STATUS, SERVERID", new Object[] { "S1", 1, 1, "a" }, new Object[] { "S1", 1, 2, "b" });
		String[] in = { "instanceID", "i1", "stepID", "S1", "status", "2", "stepIteration", "1" };
		IData details = invoke("stepDetails", "stepDetails", (Object[]) in)[0];
		IData step = (IData) ValuesEmulator.get(details, "stepData");
		assertEquals("b", ValuesEmulator.getString(step, "SERVERID"));
		assertEquals("Completed", ValuesEmulator.getString(step, "statusDecode"));
		// The default user may resubmit, while 'nobody' gets pipelineEdit "false".
		assertEquals("true", ValuesEmulator.getString(details, "processResubmit"));
		TestDb.signIn("nobody");
		assertEquals("false", ValuesEmulator.getString(invoke("stepDetails", "stepDetails", (Object[]) in)[0], "pipelineEdit"));
	}

	@Test
	void stepErrorsOfEveryStepWhenNoneIsGiven() throws Exception {
		rows("WMPROCESSERROR", "ERRORMESSAGE", new Object[] { "S1", 1, "x" }, new Object[] { "S2", 1, "y" });
		// Without stepID, the errors of both S1 and S2 come back. Note that stepIteration is
		// passed as a number here.
		assertEquals(2, invoke("stepErrors", "errors", "instanceID", "i1").length);
		IData[] errors = invoke("stepErrors", "errors", "instanceID", "i1", "stepID", "S2", "stepIteration", 1);
		assertEquals("y", ValuesEmulator.getString(errors[0], "ERRORMESSAGE"));
	}
}
