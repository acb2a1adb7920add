/*
 * Stand-in for a map server's image operations: the basemap MapServer's /export and
 * /tile/<level>/<row>/<col>, and any ImageServer's /exportImage. Every image is drawn for the
 * extent and size the request asks for (tiles from the tiling scheme in the basemap description
 * under stubs/data); f=json answers the extent, size and scale instead of the image.
 */
package standin;

import static standin.StandInServer.JSON;

import org.codehaus.jackson.JsonNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class ImageExports implements StandInServer.Route {

	private static final Pattern EXPORT = Pattern.compile("/ArcGIS/rest/services/basemap/MapServer/export");
	private static final Pattern EXPORT_IMAGE = Pattern.compile("/ArcGIS/rest/services/[^/]+(?:/[^/]+)?/ImageServer/exportImage");
	private static final Pattern TILE = Pattern.compile("/ArcGIS/rest/services/basemap/MapServer/tile/(\\d+)/(\\d+)/(\\d+)");

	static {
		System.setProperty("java.awt.headless", "true");
	}

	private final Path basemap;

	ImageExports(Path data) {
		this.basemap = data.resolve("basemap.json");
	}

	public boolean handle(StandInServer.Request request) throws IOException {
		Matcher m;
		if ((m = TILE.matcher(request.path)).matches()) {
			tile(request, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
			return true;
		}
		boolean image = false;
		if (EXPORT.matcher(request.path).matches() || (image = EXPORT_IMAGE.matcher(request.path).matches())) {
			export(request, image);
			return true;
		}
		return false;
	}

	/** A tile of the basemap's tiling scheme: its extent from the origin, the tile size and the level's resolution. */
	private void tile(StandInServer.Request request, int level, int row, int col) throws IOException {
		JsonNode service = JSON.readTree(Files.readAllBytes(basemap));
		JsonNode info = service.path("tileInfo");
		JsonNode lod = null;
		for (JsonNode l : info.path("lods"))
			if (l.path("level").asInt() == level)
				lod = l;
		int w = info.path("cols").asInt(256), h = info.path("rows").asInt(256);
		double res = lod == null ? 0 : lod.path("resolution").asDouble();
		double xmin = info.path("origin").path("x").asDouble() + col * w * res;
		double ymax = info.path("origin").path("y").asDouble() - row * h * res;
		double[] ext = { xmin, ymax - h * res, xmin + w * res, ymax };
		JsonNode full = service.path("fullExtent");
		if (lod == null || ext[0] >= full.path("xmax").asDouble() || ext[2] <= full.path("xmin").asDouble()
				|| ext[1] >= full.path("ymax").asDouble() || ext[3] <= full.path("ymin").asDouble()) {
			request.sendText(404, "Tile " + level + "/" + row + "/" + col + " is outside the tiling scheme");
			return;
		}
		request.send(200, "image/png", encode(draw(ext, w, h, false), "png"));
	}

	/** /export of a map service or /exportImage of an image service. */
	private void export(StandInServer.Request request, boolean imageService) throws IOException {
		String bbox = request.param("bbox");
		String size = request.param("size");
		double[] wh = size == null || size.isEmpty() ? new double[] { 400, 400 } : ServicesDirectory.numbers(size);
		double[] ext = ServicesDirectory.numbers(bbox);
		if (wh == null || wh.length < 2 || ext == null || ext.length < 4 || wh[0] % 1 != 0 || wh[1] % 1 != 0
				|| wh[0] <= 0 || wh[1] <= 0 || wh[0] > 4096 || wh[1] > 4096 || ext[2] <= ext[0] || ext[3] <= ext[1]) {
			request.sendText(200, StandInServer.error(400, "Unable to complete operation.", "Invalid size or extent: size=" + size + ", bbox=" + bbox));
			return;
		}
		int w = (int) wh[0], h = (int) wh[1];
		int[] bands = { 0, 1, 2 };
		boolean gray = false;
		if (imageService) {
			try {
				if (request.param("bandIds") != null && !request.param("bandIds").isEmpty()) {
					String[] ids = request.param("bandIds").split(",");
					for (int i = 0; i < 3; i++)
						bands[i] = Integer.parseInt(ids[Math.min(i, ids.length - 1)].trim());
					for (int b : bands)
						if (b < 0 || b > 2)
							throw new IllegalArgumentException("Invalid band id " + b + ": the service has bands 0 to 2");
				}
				if (request.param("mosaicRule") != null && !JSON.readTree(request.param("mosaicRule")).has("mosaicMethod"))
					throw new IllegalArgumentException("Invalid mosaicRule: no mosaicMethod");
				// Only the Grayscale and None raster functions are accepted; any other raster
				// function is answered with an error.
				if (request.param("renderingRule") != null) {
					String function = JSON.readTree(request.param("renderingRule")).path("rasterFunction").asText();
					if (function.equals("Grayscale"))
						gray = true;
					else if (!function.equals("None"))
						throw new IllegalArgumentException("Raster function '" + function + "' is not supported");
				}
			} catch (IOException | RuntimeException e) {
				request.sendText(200, StandInServer.error(400, "Unable to complete operation.", e.getMessage()));
				return;
			}
		}
		// Any format that does not start with jpg is encoded and labelled as PNG, so asking for
		// gif or bmp still gives PNG, unlike ArcGIS.
		String format = request.param("format") == null ? "png" : request.param("format");
		if ("json".equals(request.param("f"))) {
			// bboxSR and imageSR only label the answer; the extent is not projected between them
			// as ArcGIS does.
			int sr = ServicesDirectory.wkid(request.param("imageSR"), ServicesDirectory.wkid(request.param("bboxSR"), 3414));
			Map<String, Object> query = new LinkedHashMap<>(request.params);
			query.put("f", "image");
			// The href points back at this same route with f=image, not at a stored output file as
			// on ArcGIS.
			StringBuilder href = new StringBuilder("http://").append(request.header("Host")).append(request.path).append('?');
			query.forEach((k, v) -> href.append(k).append('=').append(URLEncoder.encode(String.valueOf(v), StandardCharsets.UTF_8)).append('&'));
			Map<String, Object> out = new LinkedHashMap<>();
			out.put("href", href.substring(0, href.length() - 1));
			out.put("width", w);
			out.put("height", h);
			out.put("extent", Map.of("xmin", ext[0], "ymin", ext[1], "xmax", ext[2], "ymax", ext[3], "spatialReference", Map.of("wkid", sr)));
			// dpi is not read, so the scale assumes 96 dpi; for example, 1000 map units over 400
			// pixels gives 2.5 × 96 / 0.0254 ≈ 9449.
			out.put("scale", (ext[2] - ext[0]) / w * 96 / 0.0254);
			request.sendJson(JSON.writeValueAsString(out));
			return;
		}
		boolean transparent = !imageService && "true".equals(request.param("transparent")) && !format.startsWith("jpg");
		// Images are drawn here, not rendered from service data: a grid for export and tiles, and
		// synthetic band values for exportImage.
		BufferedImage img = imageService ? raster(ext, w, h, bands, gray) : draw(ext, w, h, transparent);
		request.send(200, format.startsWith("jpg") ? "image/jpeg" : "image/png", encode(img, format));
	}

	/** A map drawing: a background and a grid line every 100 map units. */
	static BufferedImage draw(double[] ext, int w, int h, boolean transparent) {
		BufferedImage img = new BufferedImage(w, h, transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		if (!transparent) {
			g.setColor(new Color(236, 232, 220));
			g.fillRect(0, 0, w, h);
		}
		g.setColor(new Color(150, 160, 175));
		g.setStroke(new BasicStroke(1));
		double sx = w / (ext[2] - ext[0]), sy = h / (ext[3] - ext[1]);
		for (double x = Math.ceil(ext[0] / 100) * 100; x < ext[2]; x += 100)
			g.drawLine((int) ((x - ext[0]) * sx), 0, (int) ((x - ext[0]) * sx), h);
		for (double y = Math.ceil(ext[1] / 100) * 100; y < ext[3]; y += 100)
			g.drawLine(0, (int) ((ext[3] - y) * sy), w, (int) ((ext[3] - y) * sy));
		g.dispose();
		return img;
	}

	/** A three-band raster whose values follow the map coordinates, the bands picked by bandIds. */
	private static BufferedImage raster(double[] ext, int w, int h, int[] bandIds, boolean gray) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] v = new int[3];
		for (int py = 0; py < h; py++) {
			double y = ext[3] - (py + 0.5) * (ext[3] - ext[1]) / h;
			for (int px = 0; px < w; px++) {
				double x = ext[0] + (px + 0.5) * (ext[2] - ext[0]) / w;
				int[] band = { Math.floorMod((long) (x / 4), 256), Math.floorMod((long) (y / 4), 256),
						((Math.floorDiv((long) x, 100) + Math.floorDiv((long) y, 100)) & 1) == 0 ? 40 : 215 };
				for (int i = 0; i < 3; i++)
					v[i] = band[bandIds[i]];
				if (gray)
					v[0] = v[1] = v[2] = (v[0] * 30 + v[1] * 59 + v[2] * 11) / 100;
				img.setRGB(px, py, (v[0] << 16) | (v[1] << 8) | v[2]);
			}
		}
		return img;
	}

	static byte[] encode(BufferedImage img, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format.startsWith("jpg") ? "jpg" : "png", out);
		return out.toByteArray();
	}
}
