/*
 * Stand-in for the app's web API (www.food-guide.example, www.feedback-host.example and
 * www.restaurants-app.example), which can't be reached from here. A small server on
 * 127.0.0.1 that computes its answers from stubs/webapi/data.json and serves the PNG
 * placeholders in stubs/webapi/images; reports come over TLS (port 443), the rest over
 * port 80. stubs/hosts sends the three hosts here.
 */
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebApiServer {

	private static final Path DIR = Paths.get("stubs", "webapi");
	private static HttpServer server;
	private static HttpsServer secure;
	private static JSONObject data;

	/** Starts the server once; a call while it (or another copy of it) listens does nothing. */
	public static synchronized void start() throws IOException, GeneralSecurityException, JSONException {
		if (server != null)
			return;
		data = new JSONObject(new String(Files.readAllBytes(DIR.resolve("data.json")), StandardCharsets.UTF_8));
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
			secure = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
		} catch (BindException alreadyListening) {
			return;
		}
		server.createContext("/api/restaurants-app", exchange -> reply(exchange, () -> data.getJSONObject("app")));
		server.createContext("/api/restaurants", exchange -> reply(exchange, () -> restaurants(params(exchange))));
		secure.createContext("/api/restaurants-feedback", exchange -> reply(exchange, () -> feedback(params(exchange))));
		server.createContext("/images/", exchange -> {
			Path image = DIR.resolve(exchange.getRequestURI().getPath().substring(1));
			byte[] body = Files.exists(image) ? Files.readAllBytes(image) : null;
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			send(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
		});
		secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
		for (HttpServer listener : new HttpServer[] { server, secure }) {
			listener.setExecutor(Executors.newCachedThreadPool());
			listener.start();
		}
	}

	/** TLS with the key that the build made and that the test JVM trusts (javax.net.ssl.trustStore). */
	private static SSLContext tls() throws IOException, GeneralSecurityException {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	/** Decoded query parameters; one given twice keeps its last value, as the original back end. */
	private static Map<String, String> params(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] keyValue = pair.split("=", 2);
			String value = keyValue.length > 1 ? keyValue[1] : "";
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (IllegalArgumentException | IOException notEncoded) {
			}
			params.put(keyValue[0], value);
		}
		return params;
	}

	private static JSONObject restaurants(Map<String, String> params) throws JSONException {
		String keyword = params.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
		String nid = params.get("nid");
		String location = "1".equals(params.get("privacymode")) ? null : params.get("location");
		String[] latLng = location == null ? null : location.split(",");
		JSONArray all = data.getJSONArray("restaurants");
		List<JSONObject> found = new ArrayList<JSONObject>();
		String nearestLocality = "unknown";
		double nearest = Double.MAX_VALUE;
		for (int i = 0; i < all.length(); i++) {
			JSONObject restaurant = new JSONObject(all.getJSONObject(i).toString());
			if (location != null) {
				JSONObject coordinates = restaurant.getJSONObject("field_geo_coordinates");
				int distance = (int) Math.round(distance(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]),
						coordinates.getDouble("lat"), coordinates.getDouble("lon")));
				restaurant.put("distance", distance);
				if (distance < nearest) {
					nearest = distance;
					nearestLocality = restaurant.getString("field_locality");
				}
			}
			if (nid != null ? restaurant.getString("nid").equals(nid) : matches(restaurant, keyword)) {
				putBusinessHours(restaurant.getJSONObject("businesshours"));
				found.add(restaurant);
			}
		}
		found.sort(location != null ? Comparator.comparingInt(r -> r.optInt("distance"))
				: Comparator.comparing(r -> r.optString("title")));

		int limit = Integer.parseInt(params.getOrDefault("limit", "30"));
		int from = Math.min(found.size(), (Integer.parseInt(params.getOrDefault("page", "1")) - 1) * limit);
		return new JSONObject().put("count", found.size()).put("tracking_location", nearestLocality)
				.put("result", new JSONArray(found.subList(from, Math.min(found.size(), from + limit))));
	}

	/** The name, type, cuisine, speciality or locality contains the keyword; "" keeps all. */
	private static boolean matches(JSONObject restaurant, String keyword) {
		StringBuilder text = new StringBuilder(restaurant.optString("title")).append('\n').append(restaurant.optString("field_locality"));
		for (String key : new String[] { "field_gastronomy_type", "field_gastronomy_cuisine_region", "field_gastronomy_specialities" }) {
			JSONArray values = restaurant.optJSONArray(key);
			for (int i = 0; values != null && i < values.length(); i++)
				text.append('\n').append(values.optString(i));
		}
		return text.toString().toLowerCase(Locale.ROOT).contains(keyword);
	}

	/** Metres between two points on the earth (haversine). */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** open_today and status from the days' slots (day 0 is Sunday, hours as hmm) and the time now. */
	private static void putBusinessHours(JSONObject hours) throws JSONException {
		LocalDateTime now = LocalDateTime.now();
		int today = now.getDayOfWeek().getValue() % 7;
		int time = now.getHour() * 100 + now.getMinute();
		boolean openToday = false, openNow = false;
		JSONArray days = hours.getJSONArray("days");
		for (int i = 0; i < days.length(); i++) {
			JSONObject slot = days.getJSONObject(i);
			if (slot.getInt("day") == today) {
				openToday = true;
				openNow |= slot.getInt("starthours") <= time && time < slot.getInt("endhours");
			}
		}
		hours.put("open_today", openToday).put("status", openNow ? "Open now" : openToday ? "Closed now" : "Closed today");
	}

	/** New restaurants need a name and a locality; feedback a known nid and a message (blanks are none). */
	private static JSONObject feedback(Map<String, String> params) throws JSONException {
		boolean accepted;
		if ("new".equals(params.get("type"))) {
			accepted = !params.getOrDefault("name", "").isBlank() && !params.getOrDefault("locality", "").isBlank();
		} else {
			accepted = !params.getOrDefault("message", "").isBlank()
					&& restaurants(Map.of("nid", params.getOrDefault("nid", ""))).getInt("count") == 1;
		}
		if (accepted)
			System.out.println("Web API stand-in: report accepted " + params);
		return new JSONObject().put("status", accepted ? "OK" : "FAILED");
	}

	private interface Answer {
		JSONObject compute() throws JSONException;
	}

	private static void reply(HttpExchange exchange, Answer answer) throws IOException {
		byte[] body;
		try {
			body = answer.compute().toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException | RuntimeException e) {
			send(exchange, 500, new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, 200, body);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
