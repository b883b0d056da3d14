/*
 * A stand-in for the DocMetatag REST service, not the service itself: it answers the routes of shared/rest-api.md
 * at the address of docmetatag.properties, keeping what it is sent in memory for as long as it runs.
 */
package docmetatag;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import integration.IntegrationFactory;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class DocMetatagService implements HttpHandler {

	private final Map<String, List<JSONObject>> stores = new HashMap<String, List<JSONObject>>();
	private int lastId = 0;
	private int status;

	public DocMetatagService() {
		for (String resource : new String[] { "metatag", "metatagvalue", "object", "objectmetatag", "model" }) {
			stores.put(resource, new ArrayList<JSONObject>());
		}
	}

	public static HttpServer start() throws Exception {
		URI uri = new URI(IntegrationFactory.getBaseURL());
		HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(uri.getPath(), new DocMetatagService());
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("DocMetatag stand-in listening at " + IntegrationFactory.getBaseURL() + " until stopped");
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String answer;
		status = 200;
		try {
			String path = exchange.getRequestURI().getRawPath().substring(exchange.getHttpContext().getPath().length() + 1);
			Map<String, String> query = new HashMap<String, String>();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
				String[] keyValue = pair.split("=", 2);
				query.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8));
			}
			String method = exchange.getRequestMethod();
			JSONObject body = null;
			if (method.equals("POST") || method.equals("PUT")) {
				body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			}
			String[] segments = path.split("/");
			for (int i = 0; i < segments.length; i++) {
				segments[i] = URLDecoder.decode(segments[i].replace("+", "%2B"), StandardCharsets.UTF_8);
			}
			answer = route(method, segments, query, body).toString();
		} catch (Exception e) {
			status = e instanceof NoSuchElementException ? 404 : 500;
			answer = e.getMessage();
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status < 300 ? "application/json" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private Object route(String method, String[] seg, Map<String, String> query, JSONObject body) throws Exception {
		String key = seg.length > 1 ? seg[1] : null;
		switch (seg[0]) {
		case "metatags":
			return list("Metatags", key == null ? select("metatag") : select("metatag", "description", key));
		case "metatagvalues":
			return list("Metatagvalue", select("metatagvalue"));
		case "objects":
			return list("Objects", select("object"));
		case "objectmetatags":
			if (key == null) {
				return list("ObjectMetatag", select("objectmetatag"));
			}
			if (key.equals("value")) {
				return list("ObjectMetatag", select("objectmetatag", "metatagvalueId", query.get("valueid")));
			}
			if (key.equals("valuetag")) {
				return list("ObjectMetatag", select("objectmetatag", "metatagvalueId", query.get("valueid"), "metatagId", query.get("metatagid")));
			}
			break;
		case "models":
			if (key == null) {
				return list("Models", select("model"));
			}
			if (key.equals("distinct")) {
				Map<String, JSONObject> firstRows = new LinkedHashMap<String, JSONObject>();
				for (JSONObject row : select("model")) {
					firstRows.putIfAbsent(value(row, "modelspk.id"), row);
				}
				return list("Models", new ArrayList<JSONObject>(firstRows.values()));
			}
			return list("Models", select("model", "modelspk.metaTagId", key));
		case "model":
			return model(method, seg, body);
		case "metatag":
		case "metatagvalue":
		case "object":
		case "objectmetatag":
			return single(seg[0], method, seg, query, body);
		}
		throw new NoSuchElementException("No route " + String.join("/", seg));
	}

	private JSONObject single(String resource, String method, String[] seg, Map<String, String> query, JSONObject body) throws Exception {
		List<JSONObject> store = stores.get(resource);
		switch (method) {
		case "POST":
			body.put("id", ++lastId);
			store.add(stamp(resource, body));
			return body;
		case "PUT":
			store.set(store.indexOf(one(resource, "id", body.getString("id"))), stamp(resource, body));
			return body;
		case "DELETE":
			JSONObject removed = one(resource, "id", seg[1]);
			store.remove(removed);
			return removed;
		}
		if (resource.equals("metatag")) {
			return seg[1].equals("id") ? one(resource, "id", seg[2]) : one(resource, "logicname", seg[1]);
		}
		if (resource.equals("metatagvalue") && seg[1].equals("valuetype")) {
			return one(resource, "tagValue", query.get("value"), "metatagTypeId", query.get("type"));
		}
		return one(resource, "id", seg[1]);
	}

	private Object model(String method, String[] seg, JSONObject body) throws Exception {
		List<JSONObject> rows = stores.get("model");
		switch (method) {
		case "POST":
			rows.removeAll(select("model", key(body)));
			rows.add(body);
			return body;
		case "PUT":
			return one("model", key(body)).put("modelOrder", body.opt("modelOrder")).put("enabled", body.opt("enabled"));
		case "DELETE":
			if (seg.length > 2) {
				JSONObject removed = one("model", "modelspk.id", seg[1], "modelspk.metaTagId", seg[2]);
				rows.remove(removed);
				status = select("model", "modelspk.id", seg[1]).isEmpty() ? 202 : 206;
				return removed;
			}
			one("model", "modelspk.id", seg[1]);
			List<JSONObject> removed = select("model", "modelspk.id", seg[1]);
			rows.removeAll(removed);
			return list("Models", removed);
		}
		return list("Models", select("model", "modelspk.id", seg[1]));
	}

	private static String[] key(JSONObject row) throws Exception {
		return new String[] { "modelspk.id", value(row, "modelspk.id"), "modelspk.metaTagId", value(row, "modelspk.metaTagId") };
	}

	private JSONObject stamp(String resource, JSONObject body) throws Exception {
		if (resource.equals("objectmetatag")) {
			Object date = body.opt("objectDate");
			Date objectDate = date instanceof Number ? new Date(((Number) date).longValue()) : new Date();
			body.put("objectDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(objectDate));
		}
		return body;
	}

	/** The stored rows of resource whose fields (name, value, name, value...) hold those values */
	private List<JSONObject> select(String resource, String... fieldValues) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : stores.get(resource)) {
			boolean matches = true;
			for (int i = 0; i < fieldValues.length; i += 2) {
				matches &= value(row, fieldValues[i]).equals(fieldValues[i + 1]);
			}
			if (matches) {
				rows.add(row);
			}
		}
		return rows;
	}

	private JSONObject one(String resource, String... fieldValues) throws Exception {
		List<JSONObject> rows = select(resource, fieldValues);
		if (rows.isEmpty()) {
			throw new NoSuchElementException(resource + " not found: " + String.join(" ", fieldValues));
		}
		return rows.get(0);
	}

	private static String value(JSONObject row, String field) throws Exception {
		int dot = field.indexOf('.');
		return dot < 0 ? String.valueOf(row.opt(field)) : value(row.getJSONObject(field.substring(0, dot)), field.substring(dot + 1));
	}

	private static JSONObject list(String key, List<JSONObject> rows) throws Exception {
		return new JSONObject().put(key, new JSONArray(rows));
	}
}
