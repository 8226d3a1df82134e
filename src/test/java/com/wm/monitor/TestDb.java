package com.wm.monitor;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.User;
import com.wm.imonitor.app.Model;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.db.DbUtil;
import com.wm.monitor.db.ISDataSource;
import com.wm.net.HttpInputStream;
import com.wm.util.Values;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Locale;

/** Shared test helper: resets both databases from db/schema.sql and signs a user in. */
public class TestDb {

	static final String BASE = System.getProperty("wm.monitor.config", "config/monitor.cnf");

	/** Empties both databases, as Administrator with the shipped settings. */
	public static void reset() throws Exception {
		config();
		String schema = Files.readString(Paths.get("db/schema.sql"));
		for (String alias : new String[] { "ProcessAudit", "Archive" })
			try (Connection c = new ISDataSource(alias).getConnection()) {
				c.createStatement().execute(schema);
			}
		Model._ipepc = null;
		Permissions.dlsEnabled = false;
		signIn("Administrator");
	}

	public static void signIn(String user) {
		InvokeState.setCurrentSession(new Session(new User(user), Locale.ENGLISH));
	}

	/** The shipped settings plus the given lines. */
	public static void config(String... lines) throws IOException {
		Path file = Files.createTempFile("monitor", ".cnf");
		Files.writeString(file, Files.readString(Paths.get(BASE)) + "\n" + String.join("\n", Arrays.asList(lines)));
		System.setProperty("wm.monitor.config", file.toString());
	}

	/** A pipeline of key, value pairs. */
	public static Values pipeline(Object... keyValues) {
		Values p = new Values();
		for (int i = 0; i < keyValues.length; i += 2)
			p.put((String) keyValues[i], keyValues[i + 1]);
		return p;
	}

	/** Runs ns:method through the host on a pipeline of key, value pairs; returns the pipeline. */
	public static Values call(String ns, String method, Object... keyValues) throws ServiceException {
		return (Values) Service.doInvoke(ns, method, pipeline(keyValues));
	}

	/** A request body of JSON written with ' for ". */
	public static HttpInputStream body(String json) {
		return new HttpInputStream(new ByteArrayInputStream(json.replace('\'', '"').getBytes()));
	}

	/** Runs one statement on the audit database. */
	public static void exec(String sql, Object... params) throws Exception {
		DbUtil.update(new ISDataSource("ProcessAudit"), sql, params);
	}
}
