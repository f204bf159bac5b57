/*
 * Backend stand-in for the lending service the app calls (its real server can't be had). A small HTTP
 * server on 127.0.0.1 port 80, and HTTPS on port 443 with the test certificate of www.lender.example in
 * stubs/backend/lender.p12 (the tests' JVM trusts it: surefire's argLine), that answers /apps_new/getUserInfo.php, /apps_new/getWebInfo.php and
 * /apps_new/payWebInfo.php by their `type` parameter (query string or form body; passwords from the form
 * body only), and GET of the images
 * it holds or stored. stubs/hosts points the app's host names here. Every value it returns comes from
 * its state (LenderState), built by the requests, or from its own data tables (Tables). Written from
 * the app's callers only.
 */
package lenderstub;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class LenderServer {

	/** One HTTP request: its parameters (query string and form body), headers and raw body. */
	static class Call {
		String path;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		/** Those of the form body alone: passwords are read from there only, never from the URL. */
		final Map<String, String> form = new LinkedHashMap<String, String>();
		/** Header names in lower case. */
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		byte[] body;
		/** Headers to add to the answer, such as Set-Cookie. */
		final Map<String, String> answerHeaders = new LinkedHashMap<String, String>();
	}

	private static LenderServer instance;

	public final LenderState state = new LenderState();
	/** Files stored by uploads, by the path they are served under. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** Photos uploaded in a session (PHPSESSID cookie), until the form that uses them is sent. */
	final Map<String, List<byte[]>> sessions = new LinkedHashMap<String, List<byte[]>>();
	private final Gson gson = new Gson();
	private final ExecutorService workers = Executors.newCachedThreadPool();

	/** Starts the stand-in once per JVM (class loader) and returns it. */
	public static synchronized LenderServer start() {
		if (instance == null) {
			LenderServer server = new LenderServer();
			Tables.seed(server.state);
			try {
				ServerSocket socket = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
				KeyStore keys = KeyStore.getInstance("PKCS12");
				keys.load(Files.newInputStream(new File("stubs/backend/lender.p12").toPath()), "lender".toCharArray());
				KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keyManagers.init(keys, "lender".toCharArray());
				SSLContext tls = SSLContext.getInstance("TLS");
				tls.init(keyManagers.getKeyManagers(), null, null);
				ServerSocket secure = tls.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
				for (ServerSocket listening : new ServerSocket[] { socket, secure }) {
					Thread acceptor = new Thread(() -> server.serve(listening), "lender-stand-in");
					acceptor.setDaemon(true);
					acceptor.start();
				}
			} catch (Exception e) {
				throw new IllegalStateException("can't listen on 127.0.0.1:80 and 443 (is another stand-in running?)", e);
			}
			instance = server;
		}
		return instance;
	}

	private void serve(ServerSocket socket) {
		while (true) {
			try {
				Socket client = socket.accept();
				workers.execute(() -> answer(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Reads one request from the connection, answers it and closes the connection. */
	private void answer(Socket client) {
		try (Socket connection = client) {
			InputStream in = connection.getInputStream();
			Call call = new Call();
			// The app puts values into URLs without encoding them, spaces included: the target is
			// all that stands between the method and the protocol version.
			String requestLine = readLine(in);
			int first = requestLine.indexOf(' ');
			int last = requestLine.lastIndexOf(' ');
			String target = first < 0 ? "/" : first < last ? requestLine.substring(first + 1, last) : requestLine.substring(first + 1);
			for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					call.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
				}
			}
			String length = call.headers.get("content-length");
			call.body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
			int question = target.indexOf('?');
			call.path = question < 0 ? target : target.substring(0, question);
			if (question >= 0) {
				call.params.putAll(parse(target.substring(question + 1)));
			}
			String contentType = call.headers.get("content-type");
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				call.form.putAll(parse(new String(call.body, StandardCharsets.UTF_8)));
				call.params.putAll(call.form);
			}
			respond(connection.getOutputStream(), call, connection instanceof SSLSocket);
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** The service's requests are answered over HTTPS only; images and pages over either. */
	private void respond(OutputStream out, Call call, boolean secure) throws IOException {
		if (call.path.startsWith("/apps_new/") && secure) {
			Map<String, Object> answer;
			synchronized (state) {
				answer = Requests.answer(this, call);
			}
			send(out, 200, "application/json; charset=utf-8", call.answerHeaders, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] file = file(call.path);
		if (file == null) {
			send(out, 404, "text/plain; charset=utf-8", call.answerHeaders, "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			String path = call.path;
			send(out, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".php") ? "text/html; charset=utf-8" : "image/jpeg", call.answerHeaders, file);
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

	/** Writes the answer with its header names spelled as HTTP clients expect them (Content-Type). */
	private static void send(OutputStream out, int status, String type, Map<String, String> headers, byte[] bytes) throws IOException {
		StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Error") + "\r\n");
		head.append("Content-Type: ").append(type).append("\r\n");
		head.append("Content-Length: ").append(bytes.length).append("\r\n");
		for (Map.Entry<String, String> header : headers.entrySet()) {
			head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
		}
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.UTF_8));
		out.write(bytes);
		out.flush();
	}

	/** A header line; the bytes of a request line the app did not encode are taken as UTF-8. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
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
