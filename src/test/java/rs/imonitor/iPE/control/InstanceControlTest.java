/*
 * Tests getInjectedStep and changeModelVersionForInstance through EngineServicesTest.call, with
 * Administrator signed in by reset.
 */
package rs.imonitor.iPE.control;

import static org.junit.jupiter.api.Assertions.*;
import static rs.imonitor.iPE.control.EngineServicesTest.call;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.monitor.TestDb;
import com.wm.util.Values;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InstanceControlTest {

	@BeforeEach
	void reset() throws Exception {
		TestDb.reset();
	}

	@Test
	void getInjectedStepListsTheStepsOfTheAction() throws Exception {
		// Only the row with action 110 matches, so one step, S2, is expected. For nobody, stepIds
		// is left null.
		TestDb.exec("INSERT INTO WMPROCESSCONTROL (INSTANCEID, STEPID, ACTION) VALUES ('I1', 'S2', 110), ('I1', 'S1', 3)");
		IData[] steps = (IData[]) call("getInjectedStep", "_get", "instanceId", "I1", "action", "110").get("stepIds");
		assertEquals(1, steps.length);
		assertEquals("S2", ValuesEmulator.getString(steps[0], "STEPID"));
		TestDb.signIn("nobody");
		assertNull(call("getInjectedStep", "_get", "instanceId", "I1", "action", "110").get("stepIds"));
	}

	@Test
	void changeModelVersionFallsBackToTheActiveVersion() throws Exception {
		TestDb.exec("INSERT INTO WMPROCESSDEFINITION (PROCESSKEY, MODELVERSION, DEPLOYMENTVERSION, ENABLED) VALUES "
				+ "('Sales/Order', '1', 1, 0), ('Sales/Order', '2', 2, 1), ('Sales/Order', '3', 3, 0)");
		// Of three versions only version 2 is enabled, and an empty ToModelVersion falls back to
		// it.
		Values p = call("changeModelVersionForInstance", "_get", "InstanceId", "I1", "ModelId", "Sales/Order", "ToModelVersion", "");
		assertEquals("changeVersion to 2 I1 by Administrator", p.get("message"));
		// With no InstanceId, the requested version is echoed back and the failure appears in
		// responseError, not as an exception.
		p = call("changeModelVersionForInstance", "_get", "ModelId", "Sales/Order", "ToModelVersion", "3");
		assertEquals("3", p.get("ToModelVersion"));
		assertNotNull(p.get("responseError"));
	}
}
