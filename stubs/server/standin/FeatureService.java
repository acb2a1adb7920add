/*
 * Stand-in for a feature service layer, /ArcGIS/rest/services/<name>/FeatureServer/0: the campus
 * points of stubs/data/campus-features.json, kept in memory for the life of the server. It
 * answers the layer description, applyEdits, and per feature the attachment list, addAttachment,
 * deleteAttachments and the download of one attachment.
 */
package standin;

import static standin.StandInServer.JSON;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FeatureService implements StandInServer.Route {

	private static final Pattern LAYER = Pattern.compile("/ArcGIS/rest/services/[^/]+(?:/[^/]+)?/FeatureServer/0(/.*)?");
	private static final Pattern FEATURE = Pattern.compile("/(\\d+)/(attachments|addAttachment|deleteAttachments|attachments/(\\d+))");
	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	private final Path file;
	private ObjectNode layer;
	private String oidField;
	/**
	 * Features and attachments live only in these maps, so edits last for the life of the server
	 * and are never written back to the data file, whereas a real feature service stores them.
	 */
	private final Map<Integer, ObjectNode> features = new TreeMap<>();
	private final Map<Integer, List<Attachment>> attachments = new TreeMap<>();
	private int nextOid = 1;
	private int nextAttachmentId = 1;

	private static final class Attachment {
		int id;
		String name;
		String contentType;
		byte[] data;
	}

	FeatureService(Path data) {
		this.file = data.resolve("campus-features.json");
	}

	/** Reads the layer on first use, so a server without the data file still starts. */
	private void load() throws IOException {
		if (layer != null)
			return;
		layer = (ObjectNode) JSON.readTree(Files.readAllBytes(file));
		oidField = layer.path("objectIdField").isTextual() ? layer.get("objectIdField").asText() : "OBJECTID";
		for (JsonNode f : layer.path("features")) {
			ObjectNode feature = (ObjectNode) f;
			int oid = feature.path("attributes").path(oidField).asInt(nextOid);
			((ObjectNode) feature.path("attributes")).put(oidField, oid);
			features.put(oid, feature);
			nextOid = Math.max(nextOid, oid + 1);
		}
		// Files named <objectId>-<name> under attachments/ are attachments the features start with.
		Path seeded = file.resolveSibling("attachments");
		if (Files.isDirectory(seeded))
			try (var files = Files.list(seeded)) {
				for (Path p : files.sorted().toList()) {
					String[] oidAndName = p.getFileName().toString().split("-", 2);
					Attachment a = new Attachment();
					a.id = nextAttachmentId++;
					a.name = oidAndName[1];
					a.contentType = URLConnection.guessContentTypeFromName(a.name);
					a.data = Files.readAllBytes(p);
					attachments.computeIfAbsent(Integer.parseInt(oidAndName[0]), k -> new ArrayList<>()).add(a);
				}
			}
	}

	public synchronized boolean handle(StandInServer.Request request) throws IOException {
		Matcher m = LAYER.matcher(request.path);
		if (!m.matches())
			return false;
		load();
		String rest = m.group(1) == null ? "" : m.group(1);
		// Only the layer description, applyEdits and the attachment operations are answered here;
		// any other sub-path, query included, which ArcGIS feature layers support, gets an Invalid
		// URL error.
		Matcher f = FEATURE.matcher(rest);
		if (rest.isEmpty() || rest.equals("/")) {
			ObjectNode description = ServicesDirectory.description(layer, "features");
			description.put("objectIdField", oidField);
			// hasAttachments is always reported true here, whatever the data file says, whereas
			// ArcGIS reports whether the layer has attachments enabled.
			description.put("hasAttachments", true);
			request.sendJson(description.toString());
		} else if (rest.equals("/applyEdits"))
			request.sendJson(applyEdits(request).toString());
		else if (!f.matches())
			request.sendText(200, StandInServer.error(400, "Unable to complete operation.", "Invalid URL " + request.path));
		else if (!features.containsKey(Integer.parseInt(f.group(1))))
			request.sendText(200, StandInServer.error(404, "Unable to complete operation.", "Feature " + f.group(1) + " does not exist"));
		else
			attachment(request, Integer.parseInt(f.group(1)), f.group(2), f.group(3));
		return true;
	}

	private ObjectNode applyEdits(StandInServer.Request request) throws IOException {
		ObjectNode out = NODES.objectNode();
		ArrayNode adds = out.putArray("addResults");
		for (JsonNode feature : array(request.param("adds"))) {
			ObjectNode stored = NODES.objectNode();
			stored.put("geometry", feature.path("geometry"));
			ObjectNode attributes = stored.putObject("attributes");
			if (feature.path("attributes").isObject())
				attributes.putAll((ObjectNode) feature.path("attributes"));
			int oid = nextOid++;
			attributes.put(oidField, oid);
			features.put(oid, stored);
			adds.add(result(oid, null));
		}
		ArrayNode updates = out.putArray("updateResults");
		for (JsonNode feature : array(request.param("updates"))) {
			int oid = feature.path("attributes").path(oidField).asInt(-1);
			ObjectNode stored = features.get(oid);
			// A missing feature fails only its own result, and the other adds, updates and deletes
			// stay applied; ArcGIS by default rolls back the whole request when one edit fails.
			if (stored == null) {
				updates.add(result(oid, "Object is missing."));
				continue;
			}
			if (feature.path("attributes").isObject())
				((ObjectNode) stored.get("attributes")).putAll((ObjectNode) feature.path("attributes"));
			if (feature.path("geometry").isObject())
				stored.put("geometry", feature.get("geometry"));
			updates.add(result(oid, null));
		}
		ArrayNode deletes = out.putArray("deleteResults");
		String ids = request.param("deletes");
		if (ids != null && !ids.isBlank())
			for (String id : ids.split(",")) {
				int oid = Integer.parseInt(id.trim());
				boolean found = features.remove(oid) != null;
				attachments.remove(oid);
				deletes.add(result(oid, found ? null : "Object is missing."));
			}
		return out;
	}

	private static JsonNode array(String json) throws IOException {
		return json == null || json.isBlank() ? NODES.arrayNode() : JSON.readTree(json);
	}

	private static ObjectNode result(int oid, String error) {
		ObjectNode r = NODES.objectNode();
		r.put("objectId", oid);
		r.put("success", error == null);
		if (error != null) {
			ObjectNode e = r.putObject("error");
			e.put("code", 1019);
			e.put("description", error);
		}
		return r;
	}

	private void attachment(StandInServer.Request request, int oid, String op, String idText) throws IOException {
		List<Attachment> list = attachments.computeIfAbsent(oid, k -> new ArrayList<>());
		if (op.equals("attachments")) {
			ObjectNode out = NODES.objectNode();
			ArrayNode infos = out.putArray("attachmentInfos");
			for (Attachment a : list) {
				ObjectNode info = infos.addObject();
				info.put("id", a.id);
				info.put("parentObjectId", oid);
				info.put("name", a.name);
				info.put("contentType", a.contentType);
				info.put("size", a.data.length);
			}
			request.sendJson(out.toString());
		} else if (op.equals("addAttachment")) {
			Attachment a = upload(request);
			a.id = nextAttachmentId++;
			list.add(a);
			ObjectNode out = NODES.objectNode();
			out.put("addAttachmentResult", result(a.id, null));
			request.sendJson(out.toString());
		} else if (op.equals("deleteAttachments")) {
			ObjectNode out = NODES.objectNode();
			ArrayNode results = out.putArray("deleteAttachmentResults");
			String ids = request.param("attachmentIds");
			for (String id : ids == null ? new String[0] : ids.split(",")) {
				int aid = Integer.parseInt(id.trim());
				boolean found = list.removeIf(a -> a.id == aid);
				results.add(result(aid, found ? null : "Attachment " + aid + " does not exist."));
			}
			request.sendJson(out.toString());
		} else {
			int aid = Integer.parseInt(idText);
			for (Attachment a : list)
				if (a.id == aid) {
					request.send(200, a.contentType, a.data);
					return;
				}
			request.sendText(200, StandInServer.error(404, "Unable to complete operation.", "Attachment " + aid + " of feature " + oid + " does not exist"));
		}
	}

	/**
	 * The uploaded file: the file part of a multipart/form-data body, or the whole body with its
	 * content type and a name from a Content-Disposition header.
	 */
	private static Attachment upload(StandInServer.Request request) {
		Attachment a = new Attachment();
		String type = request.header("Content-Type");
		String disposition = request.header("Content-Disposition");
		a.data = request.body;
		a.contentType = type;
		if (type != null && type.startsWith("multipart/form-data")) {
			byte[] boundary = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
			String body = new String(request.body, StandardCharsets.ISO_8859_1);
			String mark = new String(boundary, StandardCharsets.ISO_8859_1);
			for (String part : body.split(Pattern.quote(mark))) {
				int end = part.indexOf("\r\n\r\n");
				if (end < 0 || !part.contains("filename="))
					continue;
				String headers = part.substring(0, end);
				disposition = headers;
				Matcher t = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
				a.contentType = t.find() ? t.group(1) : null;
				String content = part.substring(end + 4);
				if (content.endsWith("\r\n"))
					content = content.substring(0, content.length() - 2);
				a.data = content.getBytes(StandardCharsets.ISO_8859_1);
				break;
			}
		}
		Matcher n = Pattern.compile("filename=\"?([^\";\\r\\n]+)").matcher(disposition == null ? "" : disposition);
		a.name = n.find() ? n.group(1) : "attachment";
		if (a.contentType == null || !a.contentType.contains("/") || a.contentType.startsWith("multipart/")) {
			String guessed = URLConnection.guessContentTypeFromName(a.name);
			a.contentType = guessed != null ? guessed : "application/octet-stream";
		}
		return a;
	}
}
