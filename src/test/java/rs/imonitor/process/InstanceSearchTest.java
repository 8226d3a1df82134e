/*
 * Tests the instance search services. Queries go in either as an instanceParameterQuery pipeline
 * or as a JSON request body. Four instances are seeded: A, B and C of S/O across two model
 * versions, and D of Hr/Hire. Only A and B carry Total and Region custom data, and only A has a
 * custom id. The expected orders (AB, then DA) match the newest AUDITTIMESTAMP first.
 */
package rs.imonitor.process;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.monitor.TestDb;
import com.wm.util.Values;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InstanceSearchTest {

	@BeforeEach
	void seed() throws Exception {
		TestDb.reset();
		TestDb.exec("INSERT INTO WMPROCESSDEFINITION (PROCESSKEY, MODELVERSION, DEPLOYMENTVERSION, PROCESSLABEL) VALUES "
				+ "('S/O', '1', 1, 'Order'), ('S/O', '2', 2, 'Order'), ('Hr/Hire', '1', 1, 'Hire')");
		TestDb.exec("INSERT INTO PRA_PROCESS_RECENT (INSTANCEID, PROCESSKEY, MODELVERSION, STATUS, AUDITTIMESTAMP, CUSTOMID) "
				+ "VALUES ('A', 'S/O', '1', 1, 30, 'cA'), ('B', 'S/O', '1', 4, 20, ''), "
				+ "('C', 'S/O', '2', 2, 10, ''), ('D', 'Hr/Hire', '1', 32, 40, '')");
		TestDb.exec("INSERT INTO WMPROCESSCUSTOMDATA (INSTANCEID, FIELDALIAS, FIELDVALUE) VALUES ('A', 'Total', '5'), "
				+ "('A', 'Region', 'north'), ('B', 'Total', '50'), ('B', 'Region', 'south')");
	}

	/** Runs the search with the query as a JSON body or, for a Values query, as instanceParameterQuery. */
	static Values search(String service, Object query) throws Exception {
		// A Values query goes in as a pipeline entry. Any other query is spliced as text into a
		// JSON body, with ' turned into " by TestDb.body.
		Object[] in = query instanceof Values ? new Object[] { "instanceParameterQuery", query }
				: new Object[] { "contentStream", TestDb.body("{'instanceParameterQuery': " + query + "}") };
		return (Values) TestDb.call("rs.imonitor.process." + service, "_post", in).get("instances");
	}

	/**
	 * Joins instanceId values in array order; an empty array gives "".
	 */
	static String ids(Object instances) {
		String ids = "";
		for (IData i : (IData[]) instances)
			ids += ((Values) i).get("instanceId");
		return ids;
	}

	@Test
	void parameterSearchByStatusCountedPerModelVersionAndPaged() throws Exception {
		// Statuses 1 and 4 match A and B, both of version 1, so one model entry holds AB. B's
		// status 4 is counted as needsAttention and A as running. Page 2 of size 1 returns B.
		Values r = search("instanceParameterSearch", TestDb.pipeline("processKey", new String[] { "S/O" }, "status",
				new String[] { "1", "4" }, "pageNumber", "2", "pageSize", "1"));
		assertEquals(2, r.get("total"));
		assertEquals(1, r.get("needsAttention"));
		Values model = (Values) ((IData[]) r.get("models"))[0];
		assertEquals(1, ((IData[]) r.get("models")).length);
		assertEquals(1, model.get("running"));
		assertEquals("AB", ids(model.get("instances")));
		assertEquals("B", ids(r.get("instances")));
	}

	@Test
	void parameterSearchByCustomDataWithAndOrOr() throws Exception {
		String total = "{'fieldAlias': 'Total', 'fieldType': 'Float', 'fieldOp': '>', 'fieldValue': '6'}";
		String region = ", {'fieldAlias': 'Region', 'fieldType': 'String', 'fieldOp': '=', 'fieldValue': ";
		// Total is compared as a Float: 50 > 6 matches B, and 5 does not match A. isAnd is
		// accepted both as the string 'true' and as a boolean.
		assertEquals("B", ids(search("instanceParameterSearch", "{'isAnd': 'true', 'customData': [" + total + "]}").get("instances")));
		assertEquals("", ids(search("instanceParameterSearch", "{'isAnd': true, 'customData': [" + total + region + "'north'}]}").get("instances")));
		// Without isAnd the conditions are ORed, so Region north adds A to B.
		assertEquals("AB", ids(search("instanceParameterSearch", "{'customData': [" + total + region + "'north'}]}").get("instances")));
	}

	@Test
	void countSearchInTheDateWindowOnlyWithFilterBy() throws Exception {
		// With filterBy, only A (30) and B (20) fall between 15 and 35, and no instances are
		// listed. Without filterBy, all four are counted.
		Values r = search("instanceParameterCountSearch", TestDb.pipeline("filterBy", "true", "fromDate", "15", "toDate", "35"));
		assertEquals(2, r.get("total"));
		assertEquals(0, ((IData[]) r.get("instances")).length);
		assertEquals(4, search("instanceParameterCountSearch", TestDb.pipeline("fromDate", "15", "toDate", "35")).get("total"));
		// The TODAY range finds nothing, because every seeded timestamp lies near the epoch.
		assertEquals(0, search("instanceParameterCountSearch", "{'filterBy': 'true', 'range': 'TODAY'}").get("total"));
	}

	@Test
	void textSearchMatchesIdsLabelsAndCustomData() throws Exception {
		// Matching ignores case: CA finds A's custom id cA, and SOUTH finds B's Region value.
		assertEquals("A", ids(search("instanceTextSearch", TestDb.pipeline("matchString", "CA")).get("instances")));
		assertEquals("B", ids(search("instanceTextSearch", "{'matchString': 'SOUTH'}").get("instances")));
		// r occurs in every instance, so maxRows 2 caps the result at the two newest, D and A.
		assertEquals("DA", ids(search("instanceTextSearch", TestDb.pipeline("matchString", "r", "maxRows", "2")).get("instances")));
	}
}
