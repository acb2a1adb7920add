/*
 * Stand-in for a map server's services directory: /ArcGIS/rest/services (the folders and
 * services listed in stubs/data/services.json) and the description of one basemap layer,
 * /ArcGIS/rest/services/basemap/MapServer/<id> (layer 0 is the campus places layer of
 * stubs/data/campus-features.json, other ids the entries of stubs/data/basemap.json).
 * Also holds the helpers the REST routes share: the f=json check, parameter parsing and proj4j
 * projection.
 */
package standin;

import static standin.StandInServer.JSON;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ServicesDirectory implements StandInServer.Route {

	private static final Pattern LAYER = Pattern.compile("/ArcGIS/rest/services/basemap/MapServer/(\\d+)/?");
	private static final CRSFactory CRS = new CRSFactory();
	private static final CoordinateTransformFactory TRANSFORMS = new CoordinateTransformFactory();

	private final Path data;

	ServicesDirectory(Path data) {
		this.data = data;
	}

	public boolean handle(StandInServer.Request request) throws IOException {
		String path = request.path;
		Matcher layer = LAYER.matcher(path);
		if (!path.equals("/ArcGIS/rest/services") && !path.equals("/ArcGIS/rest/services/") && !layer.matches())
			return false;
		if (!jsonFormat(request))
			return true;
		if (!layer.matches()) {
			request.sendJson(Files.readString(data.resolve("services.json")));
			return true;
		}
		int id = Integer.parseInt(layer.group(1));
		if (id == 0) {
			request.sendJson(description(JSON.readTree(Files.readAllBytes(data.resolve("campus-features.json"))), "features").toString());
			return true;
		}
		for (JsonNode l : JSON.readTree(Files.readAllBytes(data.resolve("basemap.json"))).path("layers")) {
			if (l.path("id").asInt(-1) == id) {
				request.sendJson(l.toString());
				return true;
			}
		}
		request.sendJson(StandInServer.error(400, "Invalid or missing input parameters.", "Layer " + id + " does not exist."));
		return true;
	}

	/** True for f=json or f=pjson; otherwise answers an error and returns false. */
	static boolean jsonFormat(StandInServer.Request request) throws IOException {
		String f = request.param("f");
		// A request without f, or with f=html, gets an error in this stub, unlike the map server,
		// which serves its HTML services directory.
		if ("json".equals(f) || "pjson".equals(f))
			return true;
		request.sendJson(StandInServer.error(400, "Invalid or missing input parameters.", "Unsupported format: " + f));
		return false;
	}

	/** A service or layer description: the object of a data file without its list of records. */
	static ObjectNode description(JsonNode data, String records) {
		ObjectNode description = JSON.createObjectNode();
		description.putAll((ObjectNode) data);
		description.remove(records);
		return description;
	}

	/** Comma-separated numbers ("x,y", "w,h", "xmin,ymin,xmax,ymax"); null when missing or not numbers. */
	static double[] numbers(String text) {
		if (text == null || text.isBlank())
			return null;
		try {
			String[] parts = text.split(",");
			double[] n = new double[parts.length];
			for (int i = 0; i < parts.length; i++)
				n[i] = Double.parseDouble(parts[i].trim());
			return n;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A spatial reference parameter given as a wkid or as JSON; the fallback when missing or unreadable. */
	static int wkid(String param, int fallback) {
		if (param == null || param.isBlank())
			return fallback;
		try {
			return param.trim().startsWith("{") ? wkid(JSON.readTree(param), fallback) : Integer.parseInt(param.trim());
		} catch (IOException | NumberFormatException e) {
			return fallback;
		}
	}

	/** Projects x,y between two EPSG codes (102100 taken as 3857) with proj4j. */
	static double[] project(double x, double y, int from, int to) {
		if (from == to)
			return new double[] { x, y };
		ProjCoordinate out = new ProjCoordinate();
		TRANSFORMS.createTransform(crs(from), crs(to)).transform(new ProjCoordinate(x, y), out);
		return new double[] { out.x, out.y };
	}

	private static CoordinateReferenceSystem crs(int wkid) {
		return CRS.createFromName("EPSG:" + (wkid == 102100 ? 3857 : wkid));
	}

	/** The wkid of a spatialReference node, or the fallback when it has none. */
	static int wkid(JsonNode sr, int fallback) {
		return sr.path("wkid").asInt(sr.path("latestWkid").asInt(fallback));
	}
}
