/*
 * Stand-in for a map server's security: /ArcGIS/rest/info naming the token service, the token
 * service /ArcGIS/tokens (request=gettoken with a user name and password from
 * stubs/data/secured-users.json), the folder /ArcGIS/rest/services/Secured/... whose services
 * want a token (error 499 without one, 498 for one it no longer accepts), and the folder
 * /ArcGIS/rest/services/BasicAuth/... behind HTTP basic authentication (401 without credentials).
 * A request that passes is answered as the same path outside the folder would be (the feature
 * layer there keeps edits of its own). The info answer takes the server's version from
 * stubs/data/services.json. This route comes first, so no other answers inside the folders.
 */
package standin;

import static standin.StandInServer.JSON;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.IOException;
import java.io.UncheckedIOException;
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

	/** A token given out: the client it is bound to, and its expiry time. */
	private record Token(String client, long expires) {
	}

	private static final Map<String, Token> TOKENS = new ConcurrentHashMap<>();
	private static final AtomicInteger ISSUED = new AtomicInteger();

	private final JsonNode users;
	private final double version;
	private final List<StandInServer.Route> services;

	SecuredServices(Path data) {
		try {
			this.users = JSON.readTree(Files.readAllBytes(data.resolve("secured-users.json")));
			this.version = JSON.readTree(Files.readAllBytes(data.resolve("services.json"))).path("currentVersion").asDouble();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		this.services = List.of(new FeatureService(data), new ImageExports(data), new BaseMapService(data), new GeocodeService(data), new IdentifyService(data));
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
			ObjectNode info = JSON.createObjectNode();
			info.put("currentVersion", version);
			ObjectNode auth = info.putObject("authInfo");
			auth.put("isTokenBasedSecurity", users.path("isTokenBasedSecurity").asBoolean());
			auth.put("tokenServicesUrl", "http://" + request.header("Host") + "/ArcGIS/tokens/");
			auth.put("shortLivedTokenValidity", users.path("tokenMinutes").asInt());
			request.sendJson(info.toString());
		} else if (path.equals("/ArcGIS/tokens") || path.equals("/ArcGIS/tokens/")) {
			token(request);
		} else if (path.startsWith(SECURED)) {
			String token = request.param("token");
			Token entry = token == null ? null : TOKENS.get(token);
			String referer = request.header("Referer");
			// Only tokens bound to a referer (client "ref.<referer>") are checked against the
			// request here. A token bound with "requestip" or "ip.<address>" is accepted from any
			// caller, unlike the map server, which checks the caller's address.
			if (token == null || token.isEmpty())
				request.sendText(200, StandInServer.error(499, "Token Required"));
			else if (entry == null || entry.expires() < System.currentTimeMillis()
					|| (entry.client().startsWith("ref.") && !entry.client().equals("ref." + referer)))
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
		// The requested expiration is taken as given with no upper limit, unlike the map server,
		// which caps it at its maximum token validity.
		long expires = System.currentTimeMillis() + 60_000L * (minutes == null ? users.path("tokenMinutes").asInt() : Integer.parseInt(minutes));
		String client = request.param("clientid") == null ? "" : request.param("clientid");
		String token = UUID.randomUUID().toString().replace("-", "");
		TOKENS.put(token, new Token(client, expires));
		ISSUED.incrementAndGet();
		request.sendText(200, token);
	}

	/** Answers the request as the services outside the folder answer the given path. */
	private void forward(StandInServer.Request request, String path) throws IOException {
		StandInServer.Request inner = new StandInServer.Request(request, path);
		for (StandInServer.Route route : services)
			if (route.handle(inner))
				return;
		request.sendText(404, "Not found: " + path);
	}
}
