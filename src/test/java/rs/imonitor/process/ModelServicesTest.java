/*
 * Tests the rs.imonitor.process model services and Model's cache against four seeded deployments:
 * Sales/Order model version 1 at deployments 1 and 2, version 2 at deployment 3, and Hr/Hire
 * version 1 at deployment 1. Step and business data definitions exist only for deployments 2 and
 * 3. The expected counts follow from one entry per key and model version, taken from its highest
 * deployment.
 */
package rs.imonitor.process;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Model;
import com.wm.monitor.TestDb;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.MonitorException;
import com.wm.util.Values;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ModelServicesTest {

	@BeforeEach
	void seed() throws Exception {
		TestDb.reset();
		// One parameterized INSERT is reused for every row, so each definition has TYPE 1, ENABLED
		// 1, TRACKINGENABLED 0 and the same DEPLOYMENTTIME.
		String def = "INSERT INTO WMPROCESSDEFINITION (PROCESSKEY, MODELVERSION, DEPLOYMENTVERSION, PROCESSLABEL, TYPE, "
				+ "ENABLED, TRACKINGENABLED, DEPLOYMENTTIME) VALUES (?, ?, ?, ?, 1, 1, 0, 1000)";
		TestDb.exec(def, "Sales/Order", "1", 1, "Order");
		TestDb.exec(def, "Sales/Order", "1", 2, "Order");
		TestDb.exec(def, "Sales/Order", "2", 3, "Order");
		TestDb.exec(def, "Hr/Hire", "1", 1, "Hire");
		String step = "INSERT INTO WMSTEPDEFINITION (PROCESSKEY, MODELVERSION, DEPLOYMENTVERSION, STEPID, STEPLABEL, TYPE, COMPONENT) "
				+ "VALUES ('Sales/Order', ?, ?, ?, ?, ?, ?)";
		// COMPONENT joins three parts with ||. Only S1 has one, which makes it the only rule step.
		TestDb.exec(step, "1", 2, "S1", "Check", 33, "Rules||Decision||Credit");
		TestDb.exec(step, "1", 2, "S2", "Ship", 1, null);
		TestDb.exec(step, "2", 3, "S9", "New", 1, null);
		TestDb.exec("INSERT INTO WMCUSTOMDATADEFINITION (PROCESSKEY, MODELVERSION, DEPLOYMENTVERSION, DOCUMENTNAME, FIELDNAME, "
				+ "FIELDALIAS, FIELDTYPE) VALUES ('Sales/Order', '1', 2, 'order', 'total', 'Total', 'Float')");
	}

	/**
	 * Also used by StepServicesTest through a static import; the named output is cast to an IData
	 * array.
	 */
	static IData[] invoke(String service, String key, Object... params) throws ServiceException {
		return (IData[]) TestDb.call("rs.imonitor.process." + service, "_get", params).get(key);
	}

	@Test
	void modelListsLatestDeploymentOfEachVersion() throws Exception {
		// There are three entries: Hr/Hire 1, then Sales/Order 1 (deployment 2, not 1) and
		// Sales/Order 2. Hr/Hire sorts first by key.
		IData[] models = invoke("model", "processTypes");
		assertEquals(3, models.length);
		assertEquals("Hr/Hire", ValuesEmulator.getString(models[0], "modelId"));
		assertEquals(2, ValuesEmulator.getInt(models[1], "deploymentVersion"));
		// The seed's TRACKINGENABLED of 0 must come out as Boolean false.
		assertEquals(Boolean.FALSE, ValuesEmulator.get(models[1], "trackingEnabled"));
	}

	@Test
	void modelKeepsOnlyTheUsersKeysUnderDls() throws Exception {
		// The filter gives viewer only Sales/Order, so its two model versions remain once
		// dlsEnabled is set. 'nobody', for whom no filter is configured here, sees none.
		TestDb.config("wm.monitor.user.viewer.modelFilter=Sales/Order");
		TestDb.signIn("viewer");
		Permissions.dlsEnabled = true;
		assertEquals(2, invoke("model", "processTypes").length);
		TestDb.signIn("nobody");
		assertEquals(0, invoke("model", "processTypes").length);
	}

	@Test
	void modelStepsOfTheHighestDeploymentOfAVersion() throws Exception {
		Values p = TestDb.call("rs.imonitor.process.modelSteps", "_get", "modelId", "Sales/Order", "modelVersion", "1");
		IData[] steps = (IData[]) p.get("processSteps");
		// Model version 1's highest deployment is 2, which holds S1 and S2. S1, with TYPE 33,
		// comes first.
		assertEquals(2, steps.length);
		assertEquals(33, ValuesEmulator.get(steps[0], "type"));
		IData[] data = (IData[]) p.get("businessData");
		// A business data field is named document.field, here order.total, and carries its alias.
		assertEquals("order.total", ValuesEmulator.getString(data[0], "name"));
		assertEquals("Total", ValuesEmulator.getString(data[0], "alias"));
		// Without modelVersion, the steps come from deployment 3, the only one with S9.
		assertEquals("S9", ValuesEmulator.getString(invoke("modelSteps", "processSteps", "modelId", "Sales/Order")[0], "stepId"));
	}

	@Test
	void modelRuleStepsSplitsTheComponent() throws Exception {
		// "Rules||Decision||Credit" splits into three parts: the second is the rule type and the
		// third is the rule name.
		IData[] rules = invoke("modelRuleSteps", "ruleSteps", "modelId", "Sales/Order", "modelVersion", "1");
		assertEquals(1, rules.length);
		assertEquals("Decision", ValuesEmulator.getString(rules[0], "ruleType"));
		assertEquals("Credit", ValuesEmulator.getString(rules[0], "ruleName"));
	}

	@Test
	void modelVersionsLeavesOutTheGivenVersion() throws Exception {
		// Sales/Order has versions 1 and 2, so leaving out 1 leaves only 2. Without modelId the
		// service fails.
		IData[] versions = invoke("modelVersionsForModelId", "modelVersions", "modelId", "Sales/Order", "modelVersion", "1");
		assertEquals(1, versions.length);
		assertEquals("2", ValuesEmulator.getString(versions[0], "modelVersion"));
		assertThrows(ServiceException.class, () -> invoke("modelVersionsForModelId", "modelVersions"));
	}

	@Test
	void containerLoadsTheLatestDeploymentsAfterAFailedLoad() throws Exception {
		// Renaming the table makes the load fail with MonitorException. After renaming it back, a
		// fresh Model must load all three entries, the last being Sales/Order version 2 at
		// deployment 3.
		TestDb.exec("ALTER TABLE WMPROCESSDEFINITION RENAME TO WMPD");
		assertThrows(MonitorException.class, () -> new Model().getAllModelsCache());
		TestDb.exec("ALTER TABLE WMPD RENAME TO WMPROCESSDEFINITION");
		IData[] models = new Model().getAllModelsCache();
		assertEquals(3, models.length);
		assertEquals(3, ValuesEmulator.getInt(models[2], "deploymentVersion"));
	}
}
