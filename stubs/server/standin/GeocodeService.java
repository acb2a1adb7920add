/*
 * Stand-in for a locator service, /ArcGIS/rest/services/<name>/GeocodeServer, over the address
 * table of stubs/data/addresses.json: its description, findAddressCandidates (each candidate
 * scored by the share of the asked words found in its address, outFields and outSR honoured)
 * and reverseGeocode (the nearest address within the distance asked, or an error past it).
 */
package standin;

import static standin.StandInServer.JSON;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class GeocodeService implements StandInServer.Route {

	private static final Pattern PATH = Pattern.compile("/ArcGIS/rest/services/[^/]+/GeocodeServer(/findAddressCandidates|/reverseGeocode)?/?");
	/** Distances are measured in this metric projection. */
	private static final int METRIC = 3414;

	private final Path file;

	GeocodeService(Path data) {
		this.file = data.resolve("addresses.json");
	}

	public boolean handle(StandInServer.Request request) throws IOException {
		Matcher m = PATH.matcher(request.path);
		if (!m.matches())
			return false;
		if (!ServicesDirectory.jsonFormat(request))
			return true;
		ObjectNode locator = (ObjectNode) JSON.readTree(Files.readAllBytes(file));
		String op = m.group(1);
		if (op == null) {
			request.sendJson(ServicesDirectory.description(locator, "addresses").toString());
		} else if (op.equals("/findAddressCandidates"))
			findAddressCandidates(request, locator);
		else
			reverseGeocode(request, locator);
		return true;
	}

	/**
	 * maxLocations is not read, so every address with at least one matching word and the minimum
	 * score comes back, where ArcGIS caps the list at maxLocations.
	 */
	private static void findAddressCandidates(StandInServer.Request request, ObjectNode locator) throws IOException {
		Set<String> asked = new LinkedHashSet<>();
		for (JsonNode field : locator.path("addressFields"))
			asked.addAll(words(request.param(field.path("name").asText())));
		asked.addAll(words(request.param(locator.path("singleLineAddressField").path("name").asText())));
		if (asked.isEmpty()) {
			request.sendJson(StandInServer.error(400, "Invalid or missing input parameters.", "No address was given."));
			return;
		}
		int sr = ServicesDirectory.wkid(locator.path("spatialReference"), 4326);
		int outSR = ServicesDirectory.wkid(request.param("outSR"), sr);
		Set<String> outFields = outFields(request.param("outFields"), locator);
		int minimum = locator.path("locatorProperties").path("MinimumCandidateScore").asInt(0);

		List<ObjectNode> candidates = new ArrayList<>();
		for (JsonNode a : locator.path("addresses")) {
			Set<String> have = new HashSet<>(words(fullAddress(a) + " " + a.path("Place").asText()));
			long found = asked.stream().filter(have::contains).count();
			// The score is the rounded share of asked words found, so 2 of 3 words gives 67; it is
			// a plain word count, not the spelling-tolerant matching of an ArcGIS locator.
			int score = (int) Math.round(100.0 * found / asked.size());
			if (score < minimum || found == 0)
				continue;
			ObjectNode c = JSON.createObjectNode();
			c.put("address", fullAddress(a));
			c.put("location", point(a, sr, outSR, false));
			c.put("score", score);
			ObjectNode attributes = c.putObject("attributes");
			for (String f : outFields) {
				if (f.equals("Score"))
					attributes.put(f, score);
				else if (f.equals("Match_addr"))
					attributes.put(f, fullAddress(a));
				else
					attributes.put(f, a.path(f).asText());
			}
			candidates.add(c);
		}
		candidates.sort((x, y) -> y.path("score").asInt() - x.path("score").asInt());
		ObjectNode out = JSON.createObjectNode();
		out.putObject("spatialReference").put("wkid", outSR);
		ArrayNode list = out.putArray("candidates");
		candidates.forEach(list::add);
		request.sendJson(out.toString());
	}

	private static void reverseGeocode(StandInServer.Request request, ObjectNode locator) throws IOException {
		int sr = ServicesDirectory.wkid(locator.path("spatialReference"), 4326);
		String location = request.param("location");
		String distanceText = request.param("distance");
		double x, y;
		int inSR = sr;
		double distance;
		try {
			if (location.trim().startsWith("{")) {
				JsonNode p = JSON.readTree(location);
				x = p.get("x").asDouble();
				y = p.get("y").asDouble();
				inSR = ServicesDirectory.wkid(p.path("spatialReference"), sr);
			} else {
				double[] xy = ServicesDirectory.numbers(location);
				x = xy[0];
				y = xy[1];
			}
			distance = distanceText == null || distanceText.isEmpty() ? 0 : Double.parseDouble(distanceText);
		} catch (RuntimeException e) {
			request.sendJson(StandInServer.error(400, "Invalid or missing input parameters.", "Location is invalid: " + location));
			return;
		}
		int outSR = ServicesDirectory.wkid(request.param("outSR"), sr);
		double[] at = ServicesDirectory.project(x, y, inSR, METRIC);
		JsonNode nearest = null;
		double best = Double.MAX_VALUE;
		for (JsonNode a : locator.path("addresses")) {
			double[] p = ServicesDirectory.project(a.path("lon").asDouble(), a.path("lat").asDouble(), sr, METRIC);
			double d = Math.hypot(p[0] - at[0], p[1] - at[1]);
			if (d < best) {
				best = d;
				nearest = a;
			}
		}
		if (nearest == null || best > distance) {
			request.sendJson(StandInServer.error(500, "Unable to complete operation.",
					"Unable to find address for the specified location."));
			return;
		}
		ObjectNode out = JSON.createObjectNode();
		ObjectNode address = out.putObject("address");
		address.put("Address", nearest.path("Block").asText() + " " + nearest.path("Street").asText());
		address.put("Postal", nearest.path("Postal").asText());
		address.put("Place", nearest.path("Place").asText());
		out.put("location", point(nearest, sr, outSR, true));
		request.sendJson(out.toString());
	}

	/** The fields asked for: "*" gives every candidate field; unknown names are left out. */
	private static Set<String> outFields(String asked, ObjectNode locator) {
		Set<String> out = new LinkedHashSet<>();
		if (asked == null || asked.isBlank())
			return out;
		List<String> names = Arrays.asList(asked.split("\\s*,\\s*"));
		for (JsonNode f : locator.path("candidateFields")) {
			String name = f.path("name").asText();
			if (names.contains("*") || names.contains(name.trim()))
				out.add(name);
		}
		return out;
	}

	private static String fullAddress(JsonNode a) {
		return a.path("Block").asText() + " " + a.path("Street").asText() + ", Singapore " + a.path("Postal").asText();
	}

	private static ObjectNode point(JsonNode a, int sr, int outSR, boolean withSR) {
		double[] p = ServicesDirectory.project(a.path("lon").asDouble(), a.path("lat").asDouble(), sr, outSR);
		ObjectNode point = JSON.createObjectNode();
		point.put("x", p[0]);
		point.put("y", p[1]);
		if (withSR)
			point.putObject("spatialReference").put("wkid", outSR);
		return point;
	}

	private static List<String> words(String text) {
		List<String> out = new ArrayList<>();
		if (text != null)
			for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
				if (!w.isEmpty())
					out.add(w);
		return out;
	}
}
