/*
 * Stand-in for the basemap map service's description (GET .../basemap/MapServer?f=json or
 * f=pjson, on any host): the service description in stubs/data/basemap.json, whose extents were
 * projected from the campus' longitude and latitude bounds into EPSG:3414 with proj4j. Sub-paths
 * (export, tile, identify) are left to other routes.
 */
package standin;

import static standin.StandInServer.JSON;

import org.codehaus.jackson.JsonNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

final class BaseMapService implements StandInServer.Route {

	static final String PATH = "/ArcGIS/rest/services/basemap/MapServer";

	private final Path description;

	BaseMapService(Path data) {
		this.description = data.resolve("basemap.json");
	}

	public boolean handle(StandInServer.Request request) throws IOException {
		if (!request.path.equals(PATH) && !request.path.equals(PATH + "/"))
			return false;
		String f = request.param("f");
		// Without f, ArcGIS Server answers an HTML page; this stub answers 400.
		if (!"json".equals(f) && !"pjson".equals(f)) {
			request.sendJson(400, StandInServer.error(400, "Unsupported format: " + f));
			return true;
		}
		JsonNode service = JSON.readTree(Files.readAllBytes(description));
		request.sendJson("pjson".equals(f) ? JSON.writerWithDefaultPrettyPrinter().writeValueAsString(service)
				: JSON.writeValueAsString(service));
		return true;
	}
}
