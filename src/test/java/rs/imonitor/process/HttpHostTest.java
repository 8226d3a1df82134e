/*
 * Starts the host with Server.main on a free port and calls its REST and invoke endpoints over
 * real HTTP. It checks a successful JSON reply, the privilege seen by a Basic-auth user and by an
 * anonymous caller, and a 500 reply for a missing input.
 */
package rs.imonitor.process;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.Server;
import com.wm.monitor.TestDb;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class HttpHostTest {

	@Test
	void theHostServesResourcesToTheBasicAuthUser() throws Exception {
		TestDb.reset();
		TestDb.exec("INSERT INTO WMPROCESSDEFINITION (PROCESSKEY, MODELVERSION, DEPLOYMENTVERSION, PROCESSLABEL, TYPE, "
				+ "ENABLED, TRACKINGENABLED, DEPLOYMENTTIME) VALUES ('Sales/Order', '1', 1, 'Order', 1, 1, 1, 5)");
		int port;
		// Binding to port 0 lets the system pick a free port, which is released so the host can
		// bind it next.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The host is expected to read its listening port from this system property.
		System.setProperty("port", String.valueOf(port));
		Server.main(new String[0]);
		HttpClient client = HttpClient.newHttpClient();
		String auth = "Basic " + Base64.getEncoder().encodeToString("Administrator:x".getBytes());
		HttpResponse<String> ok = client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/rest/rs/imonitor/process/modelVersionsForModelId?modelId=Sales/Order"))
				.header("Authorization", auth).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, ok.statusCode());
		assertTrue(ok.body().contains("\"modelVersions\":[{\"modelVersion\":\"1\"}]"), ok.body());
		HttpResponse<String> signedIn = client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/rest/rs/imonitor/iPE/control/controlPermissions"))
				.header("Authorization", auth).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals("{\"dboProcessPriv\":true}", signedIn.body());
		// A request with no Authorization header still gets a 200-style JSON answer, with the
		// privilege reported as false rather than refused.
		HttpResponse<String> anonymous = client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/rest/rs/imonitor/iPE/control/controlPermissions"))
				.build(), HttpResponse.BodyHandlers.ofString());
		assertEquals("{\"dboProcessPriv\":false}", anonymous.body());
		HttpResponse<String> failed = client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/invoke/rs.imonitor.process.modelVersionsForModelId/_get"))
				.POST(HttpRequest.BodyPublishers.ofString("{}")).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(500, failed.statusCode());
		assertTrue(failed.body().contains("modelId"), failed.body());
	}
}
