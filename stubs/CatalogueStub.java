/*
 * Stand-in for the video catalogue's JSON web API, a server that can't be had here. It answers
 * the app's calls (categories, media, media/files and the thumbnails) from stubs/catalogue.json,
 * on the address that the app's api_url setting names.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogueStub implements HttpHandler {
	private final String base;
	private final String path;
	private final JSONObject data;
	private final HttpServer server;

	public CatalogueStub(String base) throws Exception {
		this.base = base;
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalogue.json")), "UTF-8"));
		URI uri = URI.create(base);
		path = uri.getPath();
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(path, this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestURI().getPath().substring(path.length());
		HashMap<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", "UTF-8"));
		}
		int status = 200;
		byte[] body;
		try {
			if (call.startsWith("thumbs/")) {
				body = Files.readAllBytes(Paths.get("stubs/thumb.png"));
			} else if (call.equals("categories")) {
				body = categories(query).toString().getBytes("UTF-8");
			} else if (call.equals("media")) {
				body = media(query).toString().getBytes("UTF-8");
			} else if (call.equals("media/files")) {
				body = files(Integer.parseInt(query.get("id"))).toString().getBytes("UTF-8");
			} else {
				throw new FileNotFoundException(call);
			}
		} catch (Exception e) {
			status = e instanceof FileNotFoundException ? 404 : 400;
			body = ("{\"error\": " + JSONObject.quote(e.toString()) + "}").getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static List<JSONObject> list(JSONArray array) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private JSONObject categories(HashMap<String, String> query) throws Exception {
		List<JSONObject> categories = new ArrayList<JSONObject>();
		List<JSONObject> allMedia = list(data.getJSONArray("media"));
		for (JSONObject category : list(data.getJSONArray("categories"))) {
			int count = 0;
			for (JSONObject media : allMedia) {
				if (media.getInt("category_id") == category.getInt("id")) count++;
			}
			categories.add(new JSONObject(category, new String[] { "id", "name" }).put("media_count", count));
		}
		if (query.containsKey("order")) {
			final String[] order = query.get("order").split(" ");
			Collections.sort(categories, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					Object x = a.opt(order[0]), y = b.opt(order[0]);
					int result = x instanceof Number && y instanceof Number
							? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
							: String.valueOf(x).compareTo(String.valueOf(y));
					return order.length > 1 && order[1].equals("desc") ? -result : result;
				}
			});
		}
		int limit = Integer.parseInt(query.getOrDefault("limit", "" + categories.size()));
		return new JSONObject().put("categories", new JSONArray(categories.subList(0, Math.min(limit, categories.size()))));
	}

	private JSONObject media(HashMap<String, String> query) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject media : list(data.getJSONArray("media"))) {
			if (query.containsKey("category_id") ? media.getInt("category_id") == Integer.parseInt(query.get("category_id"))
					: !"1".equals(query.get("featured")) || media.optInt("featured") == 1) {
				found.add(media);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("publish_on").compareTo(a.optString("publish_on"));
			}
		});
		int offset = Math.min(Integer.parseInt(query.getOrDefault("offset", "0")), found.size());
		int limit = Integer.parseInt(query.getOrDefault("limit", "" + found.size()));
		JSONArray page = new JSONArray();
		for (JSONObject media : found.subList(offset, Math.min(offset + limit, found.size()))) {
			JSONObject thumb = new JSONObject().put("url", base + "thumbs/" + media.getInt("id") + ".png");
			page.put(new JSONObject(media, new String[] { "id", "title", "publish_on", "description" })
					.put("thumbs", new JSONObject().put("s", thumb).put("l", thumb)));
		}
		return new JSONObject().put("count", found.size()).put("media", page);
	}

	private JSONObject files(int id) throws Exception {
		for (JSONObject media : list(data.getJSONArray("media"))) {
			if (media.getInt("id") == id) {
				JSONArray files = new JSONArray(media.optString("files", "[]"));
				for (JSONObject file : list(files)) {
					for (JSONObject uri : list(file.getJSONArray("uris"))) {
						uri.put("file", base + uri.getString("file"));
					}
				}
				return new JSONObject().put("files", files);
			}
		}
		throw new FileNotFoundException("media " + id);
	}
}
