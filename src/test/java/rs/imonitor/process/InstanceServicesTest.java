/*
 * Tests the rs.imonitor.process instance services against a database that TestDb resets and seeds
 * before each test. The seed holds three deployments of model S/O, step labels that differ between
 * deployments 1 and 2, the instance chain G1 -> C1 -> P1, five step audit rows and two control
 * actions for P1. Each test calls a service through its _get entry (or _post for a JSON body) and
 * checks the output pipeline. Many expected values follow from the services naming steps from
 * deployment 2, the highest deployment of model version 1, for an instance of that version.
 */
package rs.imonitor.process;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.TestDb;
import com.wm.util.Values;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InstanceServicesTest {

	@BeforeEach
	void seed() throws Exception {
		// Reset runs first so every test starts from the same seeded rows, whatever an earlier
		// test inserted.
		TestDb.reset();
		TestDb.exec("INSERT INTO WMPROCESSDEFINITION (PROCESSKEY, MODELVERSION, DEPLOYMENTVERSION, PROCESSLABEL, ENABLED, "
				+ "PROCESSXML) VALUES ('S/O', '1', 1, 'Order', 1, '<a/>'), ('S/O', '1', 2, 'Order', 1, "
				+ "'<p v=\"2\"/>'), ('S/O', '2', 3, 'Order', 0, '')");
		TestDb.exec("INSERT INTO WMSTEPDEFINITION (PROCESSKEY, DEPLOYMENTVERSION, STEPID, STEPLABEL) VALUES "
				+ "('S/O', 2, 'S1', 'Check'), ('S/O', 2, 'S2', 'Ship'), ('S/O', 1, 'S1', 'Old')");
		// G1's parent is C1 at step S1, and C1's parent is P1 at step S2, so parent lookups walk
		// two levels. Status 106 on G1 is the one the details test expects to read as "At
		// breakpoint".
		TestDb.exec("INSERT INTO PRA_PROCESS_RECENT (INSTANCEID, PROCESSKEY, MODELVERSION, STATUS, FIRSTTIME, "
				+ "PARENTINSTANCEID, PARENTSTEPID) VALUES ('P1', 'S/O', '1', 4, 1, NULL, NULL), "
				+ "('C1', 'S/O', '1', 2, 2, 'P1', 'S2'), ('G1', 'S/O', '1', 106, 3, 'C1', 'S1')");
		// The five P1 rows cover four distinct step/iteration/loop combinations: S1 iteration 1
		// twice (status 1 at time 10, then 2 at 20), and S2 at iteration 1 loops 1 and 2 and
		// iteration 2 loop 0. instanceSteps expects exactly four.
		TestDb.exec("INSERT INTO WMPROCESSSTEP (INSTANCEID, STEPID, STEPITERATION, LOOPITERATION, STATUS, AUDITTIMESTAMP) "
				+ "VALUES ('P1', 'S1', 1, 0, 1, 10), ('P1', 'S1', 1, 0, 2, 20), ('P1', 'S2', 1, 1, 1, 30), "
				+ "('P1', 'S2', 1, 2, 4, 40), ('P1', 'S2', 2, 0, 1, 50)");
		// The S1 row has ACTIONTIME 6, later than the S2 row's 5; the control-action test expects
		// the S1 row first.
		TestDb.exec("INSERT INTO WMPROCESSCONTROL (INSTANCEID, STEPID, ACTION, ACTIONTIME) VALUES ('P1', 'S2', 110, 5), "
				+ "('P1', 'S1', 3, 6)");
	}

	/**
	 * Service names are relative to rs.imonitor.process and always run through the _get entry,
	 * with params as alternating keys and values.
	 */
	static Values call(String service, Object... params) throws ServiceException {
		return TestDb.call("rs.imonitor.process." + service, "_get", params);
	}

	/**
	 * A missing output stays null through the cast, which the stepHistory test relies on.
	 */
	static IData[] items(String service, String key, Object... params) throws ServiceException {
		return (IData[]) call(service, params).get(key);
	}

	/**
	 * rows is taken as Object so a raw pipeline value can be passed without a cast at the call.
	 */
	static String at(Object rows, int i, String key) {
		return ValuesEmulator.getString(((IData[]) rows)[i], key);
	}

	@Test
	void instanceDetailsWithParentsAndErrors() throws Exception {
		TestDb.exec("INSERT INTO WMPROCESSERROR (INSTANCEID, ERRORMESSAGE) VALUES ('G1', 'boom')");
		Values p = call("instanceDetails", "instanceId", "G1");
		Values d = (Values) p.get("instanceDetails");
		// G1 has model version 1, whose deployments are 1 and 2, so the expected 2 is the highest
		// of them.
		assertEquals(2, d.get("deployVersion"));
		assertEquals("At breakpoint", d.get("statusDecode"));
		assertEquals(Boolean.TRUE, p.get("dboProcessPriv"));
		// Parents are listed nearest first: C1, then its parent P1.
		assertEquals("C1", at(p.get("parentIdList"), 0, "instanceId"));
		assertEquals("P1", at(p.get("parentIdList"), 1, "instanceId"));
		assertEquals("boom", at(p.get("errors"), 0, "ERRORMESSAGE"));
		// For an unknown instance the pipeline holds a single entry, the same count as the one
		// input passed.
		assertEquals(1, call("instanceDetails", "instanceId", "nope").size());
	}

	@Test
	void instanceErrorsNewestFirst() throws Exception {
		TestDb.exec("INSERT INTO WMPROCESSERROR (INSTANCEID, ERRORTIME, ERRORMESSAGE) VALUES ('P1', 1, 'a'), ('P1', 2, 'b')");
		// Error 'b' has ERRORTIME 2 and 'a' has 1, so 'b' first means newest first.
		assertEquals("b", at(items("instanceErrors", "errors", "instanceID", "P1"), 0, "ERRORMESSAGE"));
	}

	@Test
	void instanceActivityLogsNameTheSteps() throws Exception {
		TestDb.exec("INSERT INTO WMPROCESSACTIVITYLOG (INSTANCEID, STEPID, LOGTIME) VALUES ('P1', 'S1', 1)");
		// S1 is 'Check' in deployment 2 and 'Old' in deployment 1, so the name comes from
		// deployment 2.
		assertEquals("Check", at(items("instanceActivityLogs", "activityLogs", "instanceID", "P1"), 0, "STEPNAME"));
	}

	@Test
	void instanceAlertsArePagedWithTheTotalOnPageOne() throws Exception {
		TestDb.exec("INSERT INTO WMPROCESSALERT (USERNAME, ALERTTIME, MESSAGE) VALUES ('Administrator', 100, 'a'), "
				+ "('Administrator', 200, 'b'), ('Administrator', 300, 'c'), ('other', 400, 'd')");
		// Alerts later than 100 are c at 300 and b at 200; with one row per page, page 1 holds c
		// and reports total 2, page 2 holds b and reports 0. The row of user 'other' at 400 must
		// be left out, since page 1 expects c.
		for (int page = 1; page <= 2; page++) {
			Values p = call("instanceAlerts", "lastReadTimestamp", "100", "pageNumber", "" + page, "pageSize", "1");
			assertEquals(page == 1 ? "c" : "b", at(p.get("dboAlerts"), 0, "MESSAGE"));
			assertEquals(page == 1 ? 2L : 0L, p.get("total"));
		}
		// Index 1 being 'a' fits a history of rows up to and including time 200, newest first: b,
		// then a.
		assertEquals("a", at(items("instanceAlertsHistory", "dboAlertsHistory", "timestamp", "200", "pageNumber", "1",
				"pageSize", "5"), 1, "MESSAGE"));
	}

	@Test
	void instanceBusinessDataFiltersRecentAndSorts() throws Exception {
		TestDb.exec("INSERT INTO WMPROCESSCUSTOMDATA (INSTANCEID, DOCUMENTNAME, FIELDNAME, FIELDVALUE, AUDITTIMESTAMP) "
				+ "VALUES ('P1', 'order', 'total', '10', 1), ('P1', 'order', 'total', '20', 2), ('P1', 'order', 'id', 'A', 1)");
		// With recent on, each field keeps its latest value: total gives '20' (time 2 beats 1) and
		// id gives 'A'. Sorted as text descending, 'A' comes before '20' because 'A' sorts above
		// '2'.
		IData[] recent = items("instanceBusinessData", "customData", "instanceID", "P1", "recent", "true", "sortBy",
				"fieldValue", "sortOrder", "desc");
		assertEquals(2, recent.length);
		assertEquals("A", at(recent, 0, "FIELDVALUE"));
		// Without recent, filtering by document and field keeps both total rows, old and new.
		assertEquals(2, items("instanceBusinessData", "customData", "instanceID", "P1", "documentName", "order",
				"fieldName", "total").length);
		TestDb.signIn("nobody");
		// The user 'nobody' gets an empty array here, not null.
		assertEquals(0, items("instanceBusinessData", "customData", "instanceID", "P1").length);
	}

	@Test
	void instanceControlActionsNameStepsByDeployVersion() throws Exception {
		// With no deployVersion the S1 row, latest by ACTIONTIME, is named from deployment 2. With
		// deployVersion 1 the same row takes deployment 1's label.
		assertEquals("Check", at(items("instanceControlActions", "control", "instanceID", "P1"), 0, "STEPNAME"));
		assertEquals("Old", at(items("instanceControlActions", "control", "instanceID", "P1", "deployVersion", 1), 0,
				"STEPNAME"));
		assertEquals(0, items("instanceControlActions", "control", "instanceID", "nope").length);
	}

	@Test
	void instanceStepSetHasEachStepInItsLatestState() throws Exception {
		// Deployment 2 defines S1 and S2, so there are two steps. S2's latest row, at time 50 in
		// iteration 2, has status 1.
		IData[] steps = items("instanceStepSet", "steps", "instanceID", "P1", "modelID", "S/O", "deployVersion", 2);
		assertEquals(2, steps.length);
		assertEquals("Ship", at(steps, 1, "STEPLABEL"));
		assertEquals("1", at(steps, 1, "STATUS"));
	}

	@Test
	void instanceStepsHasEachRun() throws Exception {
		Values p = call("instanceSteps", "instanceID", "P1");
		assertEquals(4, ((IData[]) p.get("steps")).length);
		assertEquals("Completed", at(p.get("steps"), 0, "STATUSDECODE"));
		assertEquals(Boolean.TRUE, p.get("dboProcessPriv"));
	}

	@Test
	void instanceStepsForStatusKeepsTheGivenStatuses() throws Exception {
		// The body uses single quotes, and deployVersion is a string here but a number in the
		// second body, so both forms must be accepted. Status 4 matches S2 iteration 1 loop 2 and
		// status 2 matches S1 at time 20; the S1 row comes first.
		String body = "{'stepQuery': {'instanceID': 'P1', 'modelID': 'S/O', 'deployVersion': '2', 'status': [4, 2]}}";
		IData[] steps = (IData[]) TestDb.call("rs.imonitor.process.instanceStepsForStatus", "_post", "contentStream",
				TestDb.body(body)).get("steps");
		assertEquals(2, steps.length);
		assertEquals("Check", at(steps, 0, "STEPLABEL"));
		body = "{'stepQuery': {'instanceID': 'P1', 'modelID': 'S/O', 'deployVersion': 1, 'status': [2]}}";
		steps = (IData[]) TestDb.call("rs.imonitor.process.instanceStepsForStatus", "_post", "contentStream",
				TestDb.body(body)).get("steps");
		assertEquals("Old", at(steps, 0, "STEPLABEL"));
	}

	@Test
	void instanceSubprocessNamesTheParentStep() throws Exception {
		// C1 is P1's only child. It was started from step S2, which deployment 2 labels 'Ship'.
		assertEquals("Ship", at(items("instanceSubprocess", "imageMap", "instanceId", "P1"), 0, "STEPLABEL"));
	}

	@Test
	void processXmlOfAnInstanceWithBreakpoints() throws Exception {
		Values p = call("processXml", "instanceId", "P1");
		// The XML of deployment 2, <p v="2"/>, comes back form-URL-encoded: a space becomes + and
		// other reserved characters become %XX.
		assertEquals("%3Cp+v%3D%222%22%2F%3E", p.get("processXml"));
		assertEquals(2, ((IData[]) p.get("steps")).length);
		assertEquals("C1", at(p.get("imageMap"), 0, "INSTANCEID"));
		assertEquals("S2", at(p.get("stepIds"), 0, "STEPID"));
		// No breakpoints exist until setBreakPoint is called for G1 at S1; after that, the key
		// holds just S1.
		assertNull(p.get("BreakPoints"));
		TestDb.call("pub.dbo.instance.dynamic", "setBreakPoint", "InstanceId", "G1", "StepId", "S1");
		assertArrayEquals(new String[] { "S1" }, (String[]) call("processXml", "instanceId", "G1").get("BreakPoints"));
		// Given modelId and deploymentVersion instead of an instance, the XML is deployment 1's
		// <a/>.
		assertEquals("%3Ca%2F%3E", call("processXml", "modelId", "S/O", "deploymentVersion", "1").get("processXml"));
	}

	@Test
	void stepHistoryOfAnIterationOrALoopUnlessTheSettingIsOff() throws Exception {
		// S2 has three rows for P1. Two are in iteration 1 (loops 1 and 2), matching the expected
		// count, and loopIter 2 narrows that to one row.
		assertEquals(2, items("stepHistory", "history", "instanceID", "P1", "stepID", "S2").length);
		assertEquals(1, items("stepHistory", "history", "instanceID", "P1", "stepID", "S2", "loopIter", "2").length);
		TestDb.signIn("nobody");
		// For 'nobody' no history is produced at all: the key is null rather than an empty array.
		assertNull(items("stepHistory", "history", "instanceID", "P1", "stepID", "S2"));
	}
}
