/*
 * Checks the resubmit methods of documentControl and serviceControl, which replay a logged
 * document or service invocation. The logged service row names this class's record method, so a
 * service replay lands in calls. A document replay lands in pub.publish.published. seed clears
 * both lists, so each test sees only its own replays.
 */
package pub.monitor;

import static com.wm.data.ValuesEmulator.*;
import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.monitor.TestDb;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ResubmitTest {

	/**
	 * Static, because the host calls record outside any test instance; entries appear in call
	 * order.
	 */
	static final List<IData> calls = new ArrayList<IData>();

	/** The service of the logged invocation: records its pipeline. */
	public static void record(IData pipeline) {
		calls.add(pipeline);
	}

	@BeforeEach
	void seed() throws Exception {
		TestDb.reset();
		calls.clear();
		pub.publish.published.clear();
		// The document is stored as JSON text, and a replay is expected to rebuild it as a
		// document whose id is "7".
		TestDb.exec("INSERT INTO WMDOCUMENT (DOCUMENTID, DOCUMENTTYPE, DOCUMENT) VALUES ('d1', 'orders:Order', '{\"id\":\"7\"}')");
		TestDb.exec("INSERT INTO WMSERVICE (CONTEXTID, SERVICENAME, PIPELINE) VALUES ('c1', 'pub.monitor.ResubmitTest:record', '{\"id\":\"7\"}')");
	}

	/**
	 * Discards the output pipeline; effects are checked through published and calls.
	 */
	static void resubmit(String service, Object... params) throws ServiceException {
		TestDb.call("pub.monitor." + service, "resubmit", params);
	}

	@Test
	void documentResubmitPublishesTheLoggedOrTheGivenDocument() throws Exception {
		resubmit("documentControl", "documentID", "d1");
		IData sent = pub.publish.published.get(0);
		assertEquals("orders:Order", getString(sent, "documentTypeName"));
		assertEquals("7", getString((IData) get(sent, "document"), "id"));
		Values given = new Values();
		resubmit("documentControl", "documentID", "d1", "document", given);
		// A given document replaces the logged one and is passed on as the same object, not a
		// copy.
		assertSame(given, get(pub.publish.published.get(1), "document"));
	}

	@Test
	void documentResubmitNeedsOneOfTheTwoPrivileges() throws Exception {
		// editor holds only the modify-resubmit privilege, which is enough. nobody holds none and
		// is refused without an exception, so exactly one document is published.
		TestDb.config("wm.monitor.user.editor.privileges=webm.func.priv.documents.modify.resubmit");
		TestDb.signIn("editor");
		resubmit("documentControl", "documentID", "d1");
		TestDb.signIn("nobody");
		resubmit("documentControl", "documentID", "d1");
		assertEquals(1, pub.publish.published.size());
	}

	@Test
	void serviceResubmitRunsTheLoggedPipelineHereOrTheGivenOneRemotely() throws Exception {
		resubmit("serviceControl", "contextID", "c1");
		assertEquals("7", getString(calls.get(0), "id"));
		Values given = new Values();
		// With a given pipeline and altServer, that same object reaches record with "$alias" set
		// to the server name.
		resubmit("serviceControl", "contextID", "c1", "inputPipeline", given, "altServer", "east");
		assertSame(given, calls.get(1));
		assertEquals("east", given.get("$alias"));
	}

	@Test
	void anUnknownIdFails() {
		// An unknown id throws a ServiceException naming that id, and nothing is published or
		// invoked.
		assertTrue(assertThrows(ServiceException.class, () -> resubmit("documentControl", "documentID", "x")).getMessage()
				.contains("under id x"));
		assertTrue(assertThrows(ServiceException.class, () -> resubmit("serviceControl", "contextID", "x")).getMessage()
				.contains("under context x"));
		assertTrue(pub.publish.published.isEmpty() && calls.isEmpty());
	}
}
