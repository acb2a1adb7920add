/*
 * Stand-in for identify on the basemap map service, /ArcGIS/rest/services/basemap/MapServer/identify,
 * over the campus places of stubs/data/campus-features.json (layer 0 of stubs/data/basemap.json).
 * A place is a hit when it lies within the tolerance (pixels, turned into map units by mapExtent
 * and imageDisplay) of the geometry; hits come nearest first, in the spatial reference asked.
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
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class IdentifyService implements StandInServer.Route {

	private static final String PATH = BaseMapService.PATH + "/identify";

	/** A place within the tolerance: its distance and its point in the spatial reference asked. */
	private record Hit(JsonNode feature, double distance, double[] point) {
	}

	private final Path features;
	private final Path basemap;

	IdentifyService(Path data) {
		this.features = data.resolve("campus-features.json");
		this.basemap = data.resolve("basemap.json");
	}

	public boolean handle(StandInServer.Request request) throws IOException {
		if (!request.path.equals(PATH) && !request.path.equals(PATH + "/"))
			return false;
		if (!ServicesDirectory.jsonFormat(request))
			return true;
		JsonNode service = JSON.readTree(Files.readAllBytes(basemap));
		int serviceSR = ServicesDirectory.wkid(service.path("spatialReference"), 3414);
		JsonNode geometry = json(request.param("geometry"));
		JsonNode extent = json(request.param("mapExtent"));
		double[] display = ServicesDirectory.numbers(request.param("imageDisplay"));
		if (geometry == null || extent == null || display == null || display.length < 2 || display[0] <= 0) {
			request.sendJson(StandInServer.error(400, "Invalid or missing input parameters.",
					"geometry, mapExtent and imageDisplay are required."));
			return true;
		}
		int sr = ServicesDirectory.wkid(request.param("sr"), ServicesDirectory.wkid(geometry.path("spatialReference"), serviceSR));
		double[] box = { extent.path("xmin").asDouble(), extent.path("ymin").asDouble(),
				extent.path("xmax").asDouble(), extent.path("ymax").asDouble() };
		double tolerance = request.param("tolerance") == null ? 0 : Double.parseDouble(request.param("tolerance"));
		// Only the extent's width and the image width turn pixels into map units, and dpi is not
		// read; for example, tolerance 3 over a 1000-unit extent 500 pixels wide gives a 6-unit
		// radius.
		double radius = tolerance * (box[2] - box[0]) / display[0];
		boolean returnGeometry = !"false".equals(request.param("returnGeometry"));

		JsonNode layer = JSON.readTree(Files.readAllBytes(features));
		List<Hit> hits = new ArrayList<>();
		// layerDefs is not read, so no definition query narrows the hits as it would on ArcGIS.
		if (layerAsked(request.param("layers"), service, layer.path("id").asInt(0))) {
			for (JsonNode f : layer.path("features")) {
				int fsr = ServicesDirectory.wkid(f.path("geometry").path("spatialReference"), serviceSR);
				double[] p = ServicesDirectory.project(f.path("geometry").path("x").asDouble(),
						f.path("geometry").path("y").asDouble(), fsr, sr);
				double d = distance(p, geometry);
				if (d <= radius)
					hits.add(new Hit(f, d, p));
			}
		}
		hits.sort(Comparator.comparingDouble(Hit::distance));
		ObjectNode out = JSON.createObjectNode();
		ArrayNode results = out.putArray("results");
		String displayField = layer.path("displayField").asText();
		for (Hit hit : hits) {
			JsonNode f = hit.feature();
			ObjectNode result = results.addObject();
			result.put("layerId", layer.path("id").asInt(0));
			result.put("layerName", layer.path("name").asText());
			result.put("displayFieldName", displayField);
			result.put("value", f.path("attributes").path(displayField).asText());
			result.put("attributes", f.path("attributes"));
			result.put("geometryType", layer.path("geometryType").asText());
			if (returnGeometry) {
				ObjectNode g = result.putObject("geometry");
				g.put("x", hit.point()[0]);
				g.put("y", hit.point()[1]);
				g.putObject("spatialReference").put("wkid", sr);
			}
		}
		request.sendJson(out.toString());
		return true;
	}

	/** Whether "all", "visible" or "top" (with ":id,id" to pick layers) takes in the layer. */
	private static boolean layerAsked(String layers, JsonNode service, int id) {
		String mode = layers == null || layers.isEmpty() ? "top" : layers.split(":")[0].trim();
		Set<Integer> ids = new HashSet<>();
		if (layers != null && layers.contains(":"))
			for (String s : layers.substring(layers.indexOf(':') + 1).split(","))
				if (!s.isBlank())
					ids.add(Integer.parseInt(s.trim()));
		if (!ids.isEmpty() && !ids.contains(id))
			return false;
		if (mode.equals("visible"))
			for (JsonNode l : service.path("layers"))
				if (l.path("id").asInt() == id)
					return l.path("defaultVisibility").asBoolean(true);
		return true;
	}

	/** Distance from a point to a REST geometry: a point, points, an envelope, paths or rings. */
	private static double distance(double[] p, JsonNode g) {
		if (g.has("x"))
			return Math.hypot(p[0] - g.path("x").asDouble(), p[1] - g.path("y").asDouble());
		if (g.has("xmin")) {
			double dx = Math.max(0, Math.max(g.path("xmin").asDouble() - p[0], p[0] - g.path("xmax").asDouble()));
			double dy = Math.max(0, Math.max(g.path("ymin").asDouble() - p[1], p[1] - g.path("ymax").asDouble()));
			return Math.hypot(dx, dy);
		}
		double best = Double.MAX_VALUE;
		for (JsonNode v : g.path("points"))
			best = Math.min(best, Math.hypot(p[0] - v.get(0).asDouble(), p[1] - v.get(1).asDouble()));
		boolean inside = false;
		for (String key : new String[] { "paths", "rings" })
			for (JsonNode path : g.path(key))
				for (int i = 1; i < path.size(); i++) {
					double ax = path.get(i - 1).get(0).asDouble(), ay = path.get(i - 1).get(1).asDouble();
					double bx = path.get(i).get(0).asDouble(), by = path.get(i).get(1).asDouble();
					double len = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
					double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((p[0] - ax) * (bx - ax) + (p[1] - ay) * (by - ay)) / len));
					best = Math.min(best, Math.hypot(p[0] - ax - t * (bx - ax), p[1] - ay - t * (by - ay)));
					if (key.equals("rings") && (ay > p[1]) != (by > p[1]) && p[0] < ax + (p[1] - ay) * (bx - ax) / (by - ay))
						inside = !inside;
				}
		return inside ? 0 : best;
	}

	/** A JSON geometry, or "x,y" / "xmin,ymin,xmax,ymax" as one; null when missing or unreadable. */
	private static JsonNode json(String text) {
		if (text == null || text.isBlank())
			return null;
		try {
			if (text.trim().startsWith("{"))
				return JSON.readTree(text);
			double[] n = ServicesDirectory.numbers(text);
			ObjectNode g = JSON.createObjectNode();
			String[] keys = n.length == 2 ? new String[] { "x", "y" } : new String[] { "xmin", "ymin", "xmax", "ymax" };
			for (int i = 0; i < keys.length; i++)
				g.put(keys[i], n[i]);
			return g;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}
}
