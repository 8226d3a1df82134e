// Stand-in for the integration server's API (the host), not part of the package: the host's HTTP
// part only. Sign-in is not rebuilt: the user is the name of HTTP Basic auth, with no password check.
package com.wm.app.b2b.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wm.net.HttpInputStream;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.coder.JSONCoder;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONValue;

/**
 * Serves /invoke/ns/service (query parameters and a JSON object body as pipeline) and /rest/ns/path
 * (_get for GET, _post for POST with the body as contentStream); replies with the pipeline as JSON.
 */
public class Server {

	public static void main(String[] args) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(Integer.getInteger("port", 5555)), 0);
		http.createContext("/", Server::handle);
		http.start();
		System.out.println("listening on port " + http.getAddress().getPort());
	}

	static void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String reply;
		try {
			InvokeState.setCurrentSession(new Session(new User(user(ex)), locale(ex)));
			Values pipeline = new Values();
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/invoke/")) {
				byte[] body = ex.getRequestBody().readAllBytes();
				if (body.length > 0)
					pipeline.putAll(new JSONCoder().decodeFromBytes(body));
				query(ex, pipeline);
				String[] parts = path.substring(8).split("/");
				Service.doInvoke(parts[0], parts[1], pipeline);
			} else if (path.startsWith("/rest/")) {
				query(ex, pipeline);
				String ns = path.substring(6).replace('/', '.');
				if (ex.getRequestMethod().equals("POST")) {
					pipeline.put("contentStream", new HttpInputStream(ex.getRequestBody()));
					Service.doInvoke(ns, "_post", pipeline);
				} else
					Service.doInvoke(ns, "_get", pipeline);
			} else
				throw new ServiceException("no service at " + path);
			pipeline.remove("contentStream");
			reply = JSONValue.toJSONString(json(pipeline));
		} catch (ServiceException e) {
			status = 500;
			reply = e.getMessage();
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String user(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic "))
			return "Default";
		String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
		return pair.split(":", 2)[0];
	}

	private static Locale locale(HttpExchange ex) {
		String lang = ex.getRequestHeaders().getFirst("Accept-Language");
		return lang == null ? Locale.getDefault() : Locale.forLanguageTag(lang.split("[,;]")[0].trim());
	}

	private static void query(HttpExchange ex, Values pipeline) {
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			for (String pair : q.split("&")) {
				String[] kv = pair.split("=", 2);
				pipeline.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
	}

	/** Documents and table rows become objects, arrays become arrays. */
	private static Object json(Object o) {
		if (o instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				m.put(e.getKey().toString(), json(e.getValue()));
			return m;
		}
		if (o instanceof Table)
			return json(((Table) o).getItems());
		if (o instanceof byte[])
			return Base64.getEncoder().encodeToString((byte[]) o);
		if (o != null && o.getClass().isArray()) {
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < Array.getLength(o); i++)
				l.add(json(Array.get(o, i)));
			return l;
		}
		return o == null || o instanceof Number || o instanceof Boolean || o instanceof String ? o : o.toString();
	}
}
