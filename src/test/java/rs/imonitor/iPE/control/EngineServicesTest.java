/*
 * Drives rs.imonitor.iPE.control services (methods _get and _post) that forward step and instance
 * actions to a process engine. A success is expected in message as "<operation> <instance> by
 * <user>" and a failure in responseError. A few missing inputs instead throw ServiceException.
 * Before each test, TestDb.reset signs in Administrator and switches DLS off.
 */
package rs.imonitor.iPE.control;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.monitor.TestDb;
import com.wm.monitor.common.app.Permissions;
import com.wm.util.Values;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EngineServicesTest {

	@BeforeEach
	void reset() throws Exception {
		TestDb.reset();
	}

	static Values call(String service, String method, Object... params) throws ServiceException {
		// A name containing a dot is taken as a full namespace, so tests can reach
		// rs.imonitor.process services too.
		return TestDb.call(service.contains(".") ? service : "rs.imonitor.iPE.control." + service, method, params);
	}

	@Test
	void stepAndInstanceActionsReachTheEngineWithTheUser() throws Exception {
		// the last column: the user the service names to the engine (some pass the pipeline as it is)
		String[][] jobs = { { "complete", "_post", "complete", "Administrator" }, { "playStep", "_post", "playStep", "Administrator" },
				{ "skipStep", "_post", "skipStep", "Administrator" }, { "cancelStep", "_get", "cancelStep", "Administrator" },
				{ "playPausedStep", "_post", "playPausedStep", "x" }, { "gotoDynamicCallActivity", "_post", "gotoCallActivity", "x" } };
		for (String[] job : jobs) {
			// Every job passes UserName x. The expected user shows which services use the
			// signed-in user and which pass x through.
			Values p = call(job[0], job[1], "InstanceId", "I1", "UserName", "x");
			assertEquals(job[2] + " I1 by " + job[3], p.get("message"), job[0]);
			assertNull(p.get("responseError"), job[0]);
		}
	}

	@Test
	void controlProcessRunsEachActionOnAFreshInput() throws Exception {
		String[][] actions = { { "cancel", "cancel" }, { "resume", "resume" }, { "suspend", "suspend" },
				{ "restartAll", "restartAllFailedSteps" }, { "restart", "restartFailedStep" } };
		for (String[] a : actions) {
			// Each short action name maps to an engine operation, such as restartAll to
			// restartAllFailedSteps. With no action at all, the call throws.
			Values p = call("controlProcess", "_get", "instanceId", "I1", "action", a[0], "stepId", "S1");
			assertEquals(a[1] + " I1 by Administrator", p.get("message"));
			assertNull(p.get("responseError"));
		}
		assertThrows(ServiceException.class, () -> call("controlProcess", "_get", "instanceId", "I1"));
	}

	@Test
	void breakPointsAreSetListedAndRemoved() throws Exception {
		call("setBreakPoint", "_get", "InstanceId", "I1", "StepId", "S2");
		call("setBreakPoint", "_get", "InstanceId", "I1", "StepId", "S1");
		// Set as S2 then S1 but listed as S1, S2, so the list comes back sorted.
		assertArrayEquals(new String[] { "S1", "S2" }, (String[]) call("getBreakPoints", "_get", "InstanceId", "I1").get("BreakPoints"));
		call("removeBreakPoint", "_get", "InstanceId", "I1", "StepId", "S1");
		assertArrayEquals(new String[] { "S2" }, (String[]) call("getBreakPoints", "_get", "InstanceId", "I1").get("BreakPoints"));
		// A missing InstanceId throws here, while setBreakPoint reports it in responseError
		// instead.
		assertThrows(ServiceException.class, () -> call("getBreakPoints", "_get"));
	}

	@Test
	void withoutThePrivilegeNothingIsInvoked() throws Exception {
		TestDb.signIn("nobody");
		assertEquals(Boolean.FALSE, call("controlPermissions", "_get").get("dboProcessPriv"));
		// Without the privilege, complete returns no message and a responseError key.
		Values p = call("complete", "_post", "InstanceId", "I1");
		assertNull(p.get("message"));
		assertTrue(p.containsKey("responseError"));
		// Ignored for nobody, which shows only after signing back in: I2 then has an empty
		// breakpoint list.
		call("setBreakPoint", "_get", "InstanceId", "I2", "StepId", "S1");
		TestDb.signIn("Administrator");
		assertEquals(Boolean.TRUE, call("controlPermissions", "_get").get("dboProcessPriv"));
		assertEquals(0, ((String[]) call("getBreakPoints", "_get", "InstanceId", "I2").get("BreakPoints")).length);
	}

	@Test
	void anEngineFailureComesBackAsResponseError() throws Exception {
		assertTrue(((String) call("complete", "_post").get("responseError")).contains("InstanceId is required"));
		assertTrue(((String) call("setBreakPoint", "_get").get("responseError")).contains("InstanceId is required"));
	}

	@Test
	void listModelAppliesTheUsersModelFilterUnderDls() throws Exception {
		String def = "INSERT INTO WMPROCESSDEFINITION (PROCESSKEY, MODELVERSION, DEPLOYMENTVERSION, TYPE) VALUES (?, '1', 1, 1)";
		TestDb.exec(def, "Sales/Order");
		TestDb.exec(def, "Hr/Hire");
		assertEquals(2, ((IData[]) call("listModel", "_get").get("models")).length);
		TestDb.config("wm.monitor.user.viewer.modelFilter=Sales/Order");
		TestDb.signIn("viewer");
		Permissions.dlsEnabled = true;
		// Under DLS the viewer's filter keeps only Sales/Order. Its ModelName comes back as Order,
		// the part of the key after the slash, since no label was stored.
		IData[] models = (IData[]) call("listModel", "_get").get("models");
		assertEquals(1, models.length);
		assertEquals("Order", ((Values) models[0]).get("ModelName"));
		TestDb.signIn("nobody");
		// A user with no filter sees no models under DLS.
		assertEquals(0, ((IData[]) call("listModel", "_get").get("models")).length);
	}

	@Test
	void aRestartedStepsInputIsGivenBackWithoutEngineInfo() throws Exception {
		String body = "{'restartFailedStep': {'InstanceId': 'I1', 'StepId': 'S1', 'StepInput': {'order': {'total': 5}}}}";
		// The input posted with the restart is read back through stepPipeline. The number in it
		// must come back as a Long, and the ProcessInfo and ExceptionInfo keys must not be
		// present.
		call("rs.imonitor.process.restartFailedStep", "_post", "contentStream", TestDb.body(body));
		Values input = (Values) call("rs.imonitor.process.stepPipeline", "_get", "instanceId", "I1", "stepId", "S1").get("stepInput");
		assertEquals(5L, input.getValues("order").get("total"));
		assertFalse(input.containsKey("ProcessInfo") || input.containsKey("ExceptionInfo"));
	}
}
