/*
 * Stand-in server: plays the campus web site and the map-server REST services for the app and
 * the library on this machine. Every answer is computed from the request and the data files
 * under stubs/data. It listens on 127.0.0.1; the app's hosts reach it through the JVM's proxy
 * settings (http.proxyHost / http.proxyPort), library callers through http://127.0.0.1:<port>/.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class StandInServer {

	/** One part of the server: answers the request and returns true, or returns false. */
	public interface Route {
		boolean handle(Request request) throws IOException;
	}

	/** The JSON mapper every route shares. */
	static final ObjectMapper JSON = new ObjectMapper();

	private final HttpServer server;
	private final List<Route> routes;

	private StandInServer(HttpServer server, Path data) {
		this.server = server;
		this.routes = List.of(
				new SecuredServices(data),
				new FeatureService(data),
				new ImageExports(data),
				new BaseMapService(data),
				new GeocodeService(data),
				new IdentifyService(data),
				new ServicesDirectory(data),
				new StaticFiles(data));
	}

	/** An error body the way the REST API gives it: {"error":{code,message,details}}. */
	static String error(int code, String message, String... details) {
		ObjectNode body = JSON.createObjectNode();
		ObjectNode error = body.putObject("error");
		error.put("code", code);
		error.put("message", message);
		ArrayNode d = error.putArray("details");
		for (String s : details)
			d.add(String.valueOf(s));
		return body.toString();
	}

	public static StandInServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		StandInServer s = new StandInServer(http, dataDir());
		http.createContext("/", s::dispatch);
		http.start();
		return s;
	}

	/** The stubs/data folder, found from the working directory (the project root). */
	public static Path dataDir() {
		return Paths.get(System.getProperty("standin.data", "stubs/data")).toAbsolutePath();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		try {
			Request request = new Request(exchange);
			for (Route route : routes) {
				if (route.handle(request))
					return;
			}
			request.sendText(404, "Not found: " + request.path);
		} catch (RuntimeException e) {
			byte[] b = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(500, b.length);
			exchange.getResponseBody().write(b);
		} finally {
			exchange.close();
		}
	}

	/** A request with its host, path and parameters (query and form body together). */
	public static final class Request {
		public final HttpExchange exchange;
		public final String host;
		public final String path;
		public final byte[] body;
		public final Map<String, String> params = new LinkedHashMap<>();

		Request(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			URI uri = exchange.getRequestURI();
			String h = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
			this.host = h == null ? "" : h.replaceAll(":\\d+$", "");
			this.path = uri.getPath();
			this.body = exchange.getRequestBody().readAllBytes();
			parse(uri.getRawQuery());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				parse(new String(body, StandardCharsets.ISO_8859_1));
		}

		/** The same request with another path, to be answered as that path would be. */
		Request(Request request, String path) {
			this.exchange = request.exchange;
			this.host = request.host;
			this.path = path;
			this.body = request.body;
			this.params.putAll(request.params);
		}

		private void parse(String query) {
			if (query == null || query.isEmpty())
				return;
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}

		public String param(String name) {
			return params.get(name);
		}

		public String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		public void send(int status, String contentType, byte[] bytes) throws IOException {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}

		public void sendText(int status, String text) throws IOException {
			send(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		/** Sends JSON, gzip-compressed when the request accepts gzip. */
		public void sendJson(String json) throws IOException {
			sendJson(200, json);
		}

		public void sendJson(int status, String json) throws IOException {
			byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
			String accept = header("Accept-Encoding");
			// Any Accept-Encoding that names gzip counts here, even "gzip;q=0", which under HTTP
			// means gzip is refused.
			if (accept != null && accept.contains("gzip")) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
					gz.write(bytes);
				}
				bytes = out.toByteArray();
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			send(status, "application/json; charset=utf-8", bytes);
		}
	}

	/** Files under stubs/data/site/<host>/<path>, served as application/octet-stream. */
	static final class StaticFiles implements Route {
		private final Path root;

		StaticFiles(Path data) {
			this.root = data.resolve("site").normalize();
		}

		public boolean handle(Request request) throws IOException {
			Path file = root.resolve(request.host + request.path).normalize();
			if (!file.startsWith(root) || !Files.isRegularFile(file))
				return false;
			request.send(200, "application/octet-stream", Files.readAllBytes(file));
			return true;
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server on " + s.url());
	}

}
