/*
 * Stand-in for a map server's security: /ArcGIS/rest/info naming the token service, the token
 * service /ArcGIS/tokens (request=gettoken with a user name and password from
 * stubs/data/secured-users.json), the folder /ArcGIS/rest/services/Secured/... whose services
 * want a token (error 499 without one, 498 for one it no longer accepts), and the folder
 * /ArcGIS/rest/services/BasicAuth/... behind HTTP basic authentication (401 without credentials).
 * A request that passes is answered as the same path outside the folder would be.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpPrincipal;

import org.codehaus.jackson.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class SecuredServices implements StandInServer.Route {

	private static final String SECURED = "/ArcGIS/rest/services/Secured/";
	private static final String BASIC = "/ArcGIS/rest/services/BasicAuth/";

	/** Tokens given out: token to its user, the client it is bound to, and its expiry time. */
	private static final Map<String, String[]> TOKENS = new ConcurrentHashMap<>();
	private static final AtomicInteger ISSUED = new AtomicInteger();

	private final JsonNode users;
	private final List<StandInServer.Route> services;

	SecuredServices(Path data) {
		try {
			this.users = StandInServer.JSON.readTree(Files.readAllBytes(data.resolve("secured-users.json")));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		this.services = List.of(new ImageExports(data), new BaseMapService(data), new GeocodeService(data), new IdentifyService(data));
	}

	/** Makes the server reject every token it gave out so far, as after a restart or a key change. */
	public static void forgetTokens() {
		TOKENS.clear();
	}

	/** How many tokens the token service has given out in this JVM. */
	public static int tokensIssued() {
		return ISSUED.get();
	}

	public boolean handle(StandInServer.Request request) throws IOException {
		String path = request.path;
		if (path.equals("/ArcGIS/rest/info")) {
			request.sendJson("{\"currentVersion\":10.01,\"authInfo\":{\"isTokenBasedSecurity\":true,\"tokenServicesUrl\":\"http://"
					+ request.header("Host") + "/ArcGIS/tokens/\",\"shortLivedTokenValidity\":" + users.path("tokenMinutes").asInt() + "}}");
		} else if (path.equals("/ArcGIS/tokens") || path.equals("/ArcGIS/tokens/")) {
			token(request);
		} else if (path.startsWith(SECURED)) {
			String token = request.param("token");
			String[] entry = token == null ? null : TOKENS.get(token);
			String referer = request.header("Referer");
			if (token == null || token.isEmpty())
				request.sendText(200, StandInServer.error(499, "Token Required"));
			else if (entry == null || Long.parseLong(entry[2]) < System.currentTimeMillis()
					|| (entry[1].startsWith("ref.") && !entry[1].equals("ref." + referer)))
				request.sendText(200, StandInServer.error(498, "Invalid token"));
			else
				forward(request, "/ArcGIS/rest/services/" + path.substring(SECURED.length()));
		} else if (path.startsWith(BASIC)) {
			String auth = request.header("Authorization");
			String[] pair = auth == null || !auth.startsWith("Basic ") ? null
					: new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			if (pair == null || pair.length < 2 || !known(pair[0], pair[1])) {
				request.exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + users.path("realm").asText() + "\"");
				request.sendText(401, "Unauthorized");
			} else
				forward(request, "/ArcGIS/rest/services/" + path.substring(BASIC.length()));
		} else
			return false;
		return true;
	}

	private boolean known(String user, String password) {
		for (JsonNode u : users.path("users"))
			if (u.path("username").asText().equals(user) && u.path("password").asText().equals(password))
				return true;
		return false;
	}

	/** The token service: a token for a known user and password, bound to the client id given. */
	private void token(StandInServer.Request request) throws IOException {
		if (!"gettoken".equalsIgnoreCase(request.param("request"))) {
			request.sendText(200, "Unable to generate token: the request parameter must be getToken.");
			return;
		}
		if (!known(String.valueOf(request.param("username")), String.valueOf(request.param("password")))) {
			request.sendText(200, "Unable to generate token: invalid user name or password.");
			return;
		}
		String minutes = request.param("expiration");
		long expires = System.currentTimeMillis() + 60_000L * (minutes == null ? users.path("tokenMinutes").asInt() : Integer.parseInt(minutes));
		String client = request.param("clientid") == null ? "" : request.param("clientid");
		String token = UUID.randomUUID().toString().replace("-", "");
		TOKENS.put(token, new String[] { request.param("username"), client, Long.toString(expires) });
		ISSUED.incrementAndGet();
		request.sendText(200, token);
	}

	/** Answers the request as the services outside the folder answer the given path. */
	private void forward(StandInServer.Request request, String path) throws IOException {
		URI uri = request.exchange.getRequestURI();
		String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
		StandInServer.Request inner = new StandInServer.Request(new Forwarded(request.exchange, URI.create(path + query), request.body));
		for (StandInServer.Route route : services)
			if (route.handle(inner))
				return;
		request.sendText(404, "Not found: " + path);
	}

	/** The same exchange with another request path. */
	private static final class Forwarded extends HttpExchange {
		private final HttpExchange e;
		private final URI uri;
		private final byte[] body;

		Forwarded(HttpExchange e, URI uri, byte[] body) {
			this.e = e;
			this.uri = uri;
			this.body = body;
		}

		public Headers getRequestHeaders() { return e.getRequestHeaders(); }
		public Headers getResponseHeaders() { return e.getResponseHeaders(); }
		public URI getRequestURI() { return uri; }
		public String getRequestMethod() { return e.getRequestMethod(); }
		public HttpContext getHttpContext() { return e.getHttpContext(); }
		public void close() { e.close(); }
		public InputStream getRequestBody() { return new ByteArrayInputStream(body); }
		public OutputStream getResponseBody() { return e.getResponseBody(); }
		public void sendResponseHeaders(int code, long length) throws IOException { e.sendResponseHeaders(code, length); }
		public InetSocketAddress getRemoteAddress() { return e.getRemoteAddress(); }
		public int getResponseCode() { return e.getResponseCode(); }
		public InetSocketAddress getLocalAddress() { return e.getLocalAddress(); }
		public String getProtocol() { return e.getProtocol(); }
		public Object getAttribute(String name) { return e.getAttribute(name); }
		public void setAttribute(String name, Object value) { e.setAttribute(name, value); }
		public void setStreams(InputStream i, OutputStream o) { e.setStreams(i, o); }
		public HttpPrincipal getPrincipal() { return e.getPrincipal(); }
	}
}
