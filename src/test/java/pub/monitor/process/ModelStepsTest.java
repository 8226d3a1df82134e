/*
 * Checks the modelSteps services against two deployments of Sales/Order model version 1.
 * Deployment 1 holds step S0, and deployment 2 holds S1 and S2 with a transition from S1 to S2.
 * Passing deployVersion 0 is expected to select the highest deployment. In deployment 2, S2 is
 * inserted before S1, yet S1 comes first in the results, so the order does not follow insertion.
 */
package pub.monitor.process;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.monitor.TestDb;
import com.wm.monitor.common.app.Permissions;
import com.wm.util.Table;
import com.wm.util.Values;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ModelStepsTest {

	@BeforeEach
	void seed() throws Exception {
		TestDb.reset();
		String def = "INSERT INTO WMPROCESSDEFINITION (PROCESSKEY, MODELVERSION, DEPLOYMENTVERSION) VALUES ('Sales/Order', '1', ?)";
		TestDb.exec(def, 1);
		TestDb.exec(def, 2);
		String step = "INSERT INTO WMSTEPDEFINITION (PROCESSKEY, MODELVERSION, DEPLOYMENTVERSION, STEPID, STEPLABEL) "
				+ "VALUES ('Sales/Order', '1', ?, ?, ?)";
		TestDb.exec(step, 1, "S0", "Old");
		TestDb.exec(step, 2, "S2", "Ship");
		TestDb.exec(step, 2, "S1", "Check");
		TestDb.exec("INSERT INTO WMSTEPTRANSITION (PROCESSKEY, MODELVERSION, DEPLOYMENTVERSION, FROMSTEPID, TOSTEPID) "
				+ "VALUES ('Sales/Order', '1', 2, 'S1', 'S2')");
	}

	/**
	 * Sends modelID and deployVersion to the named service and returns the table stored under key.
	 */
	static Table invoke(String service, String key, int deployVersion) throws Exception {
		return (Table) TestDb.call("pub.monitor.process.modelSteps", service, "modelID", "Sales/Order", "deployVersion",
				deployVersion).get(key);
	}

	@Test
	void modelStepsOfTheGivenOrTheHighestDeployment() throws Exception {
		Table steps = invoke("getModelSteps", "modelSteps", 0);
		assertEquals(2, steps.getRowCount());
		assertEquals("Check", steps.getRow(0).get("STEPLABEL"));
		// An explicit deployVersion 1 gets the older deployment's only step.
		assertEquals("S0", invoke("getModelSteps", "modelSteps", 1).getRow(0).get("STEPID"));
	}

	@Test
	void modelTransitions() throws Exception {
		assertEquals("S2", invoke("getModelTransitions", "modelTransitions", 2).getRow(0).get("TOSTEPID"));
	}

	@Test
	void stepIdNames() throws Exception {
		// Row 1 is expected to be S2 and to hold exactly two fields, one of them the label Ship.
		Values names = invoke("getStepIDNames", "stepNames", 0).getRow(1);
		assertEquals(2, names.size());
		assertEquals("Ship", names.get("STEPLABEL"));
	}

	@Test
	void dlsDeniesModelsOutsideTheUsersFilter() throws Exception {
		// Under DLS, Administrator still gets a table, while nobody gets null rather than an
		// exception; reset turns the flag off again.
		Permissions.dlsEnabled = true;
		assertNotNull(invoke("getModelSteps", "modelSteps", 0));
		TestDb.signIn("nobody");
		assertNull(invoke("getModelSteps", "modelSteps", 0));
	}
}
