/*
 * Backend stand-in for the lending service the app calls (its real server can't be had). A small HTTP
 * server on 127.0.0.1 port 80 that answers /apps_new/getUserInfo.php, /apps_new/getWebInfo.php and
 * /apps_new/payWebInfo.php by their `type` parameter (query string or form body), and GET of the images
 * it holds or stored. stubs/hosts points the app's host names here. Every value it returns comes from
 * its state (LenderState), built by the requests, or from its own data tables (Tables). Written from
 * the app's callers only.
 */
package lenderstub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class LenderServer {

	private static LenderServer instance;

	public final LenderState state = new LenderState();
	/** Files stored by uploads, by the path they are served under. */
	final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private final Gson gson = new Gson();

	/** Starts the stand-in once per JVM (class loader) and returns it. */
	public static synchronized LenderServer start() {
		if (instance == null) {
			LenderServer server = new LenderServer();
			Tables.seed(server.state);
			try {
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
				http.createContext("/", server::handle);
				http.setExecutor(Executors.newCachedThreadPool());
				http.start();
			} catch (BindException e) {
				throw new IllegalStateException("port 80 is taken: is another stand-in running?", e);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			instance = server;
		}
		return instance;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = readAll(exchange.getRequestBody());
			if (path.startsWith("/apps_new/")) {
				Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
				String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
				if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
					params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
				}
				Map<String, Object> answer;
				synchronized (state) {
					answer = Requests.answer(this, params, body, exchange);
				}
				send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] file = file(path);
				if (file == null) {
					send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".html") || path.endsWith(".php") ? "text/html; charset=utf-8" : "image/jpeg", file);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** An uploaded file, one of the stand-in's images, or one of its pages. */
	private byte[] file(String path) throws IOException {
		synchronized (state) {
			if (files.containsKey(path)) {
				return files.get(path);
			}
		}
		if (path.startsWith("/images/") && !path.contains("..")) {
			File image = new File("stubs/backend" + path);
			return image.isFile() ? Files.readAllBytes(image.toPath()) : null;
		}
		String page = Tables.page(path);
		return page == null ? null : page.getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/** Parameters of a query string or form body; values the app did not encode are taken as they are. */
	static Map<String, String> parse(String query) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query == null) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(name), decode(value));
		}
		return params;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
