/*
 * Static JSON helpers shared by the model classes. One JsonFactory makes every generator, and a
 * parser check advances an unstarted parser to its first token. Geometry goes to and from JSON
 * through GeometryEngine, and a graphic is written as a feature object with typed attribute
 * values.
 */
package com.esri.core.internal.util;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * JSON helpers for the REST formats.
 */
public final class JsonUtil {

	private static final JsonFactory factory = new JsonFactory();

	private JsonUtil() {
	}

	/**
	 * True when the parser stands on a START_OBJECT; a parser not yet started is moved to its
	 * first token.
	 */
	public static boolean isObjectStart(JsonParser parser) throws IOException {
		if (parser == null)
			return false;
		// Only an open parser with no current token is advanced, so a parser already on a token is
		// never moved; a fresh parser over {"a":1} steps onto START_OBJECT and the method returns
		// true.
		if (parser.getCurrentToken() == null && !parser.isClosed())
			parser.nextToken();
		return parser.getCurrentToken() == JsonToken.START_OBJECT;
	}

	public static boolean startsObject(JsonParser parser) throws IOException {
		return isObjectStart(parser);
	}

	public static JsonGenerator createGenerator(Writer writer) throws IOException {
		return factory.createJsonGenerator(writer);
	}

	/**
	 * Reads the geometry object the parser stands on.
	 */
	public static Geometry parseGeometry(JsonParser parser) throws Exception {
		return GeometryEngine.jsonToGeometry(parser).getGeometry();
	}

	public static String geometryTypeToString(Geometry.Type type) {
		switch (type) {
		case POINT:
			return "esriGeometryPoint";
		case MULTIPOINT:
			return "esriGeometryMultipoint";
		case ENVELOPE:
			return "esriGeometryEnvelope";
		case POLYGON:
			return "esriGeometryPolygon";
		// Every type not named above falls here, so any other type also yields the polyline name.
		default:
			return "esriGeometryPolyline";
		}
	}

	/**
	 * A graphic as a feature: {"geometry":{..},"attributes":{..}}; null for no graphic.
	 */
	public static String graphicToJson(Graphic graphic, SpatialReference sr) throws Exception {
		if (graphic == null)
			return null;
		StringWriter out = new StringWriter();
		JsonGenerator g = createGenerator(out);
		g.writeStartObject();
		if (graphic.getGeometry() != null) {
			g.writeFieldName("geometry");
			// The geometry text is inserted raw, so it appears as a nested object rather than a
			// quoted string.
			g.writeRawValue(GeometryEngine.geometryToJson(sr, graphic.getGeometry()));
		}
		Map<String, Object> attributes = graphic.getAttributes();
		if (attributes != null) {
			g.writeObjectFieldStart("attributes");
			for (Map.Entry<String, Object> e : attributes.entrySet()) {
				Object v = e.getValue();
				g.writeFieldName(e.getKey());
				if (v == null)
					g.writeNull();
				else if (v instanceof Boolean)
					g.writeBoolean((Boolean) v);
				else if (v instanceof Integer || v instanceof Long || v instanceof Short)
					g.writeNumber(((Number) v).longValue());
				else if (v instanceof Number)
					g.writeNumber(((Number) v).doubleValue());
				else
					g.writeString(v.toString());
			}
			g.writeEndObject();
		}
		g.writeEndObject();
		// Closing flushes the generator into the StringWriter; the text returned before that could
		// be incomplete.
		g.close();
		return out.toString();
	}
}
