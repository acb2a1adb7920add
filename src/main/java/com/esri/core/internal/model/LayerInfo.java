/*
 * Reads one layer description from a JSON parser, one field at a time. Id, name, type and type-id
 * field are read as scalars. The extent and its spatial reference come from one geometry, while
 * fields and feature types are read from arrays, and any other field is skipped. The URL is not in
 * the JSON; ServiceInfo sets it from the service URL and the layer id.
 */
package com.esri.core.internal.model;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The description of a map or feature service layer.
 */
public class LayerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	/**
	 * Stays -1 when the JSON has no id.
	 */
	private int id = -1;
	private String name;
	private String type;
	private String typeIdField;
	private Envelope extent;
	private SpatialReference spatialReference;
	private Field[] fields;
	private FeatureType[] types;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getTypeIdField() {
		return typeIdField;
	}

	public Envelope getExtent() {
		return extent;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public Field[] getFields() {
		return fields;
	}

	public FeatureType[] getTypes() {
		return types;
	}

	/**
	 * Reads a layer description from its START_OBJECT to its END_OBJECT.
	 */
	public static LayerInfo fromJson(JsonParser parser) throws Exception {
		if (!JsonUtil.isObjectStart(parser))
			throw new EsriServiceException("Unable to parse the layer description.");
		LayerInfo info = new LayerInfo();
		// The parser must stand on the object's START_OBJECT. On return it stands on the matching
		// END_OBJECT, so a caller reading an array of layers can go on with nextToken.
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String field = parser.getCurrentName();
			// Moves from the field name to its value, which each branch below then reads or skips.
			parser.nextToken();
			if ("id".equals(field))
				info.id = parser.getValueAsInt();
			else if ("name".equals(field))
				info.name = parser.getText();
			else if ("type".equals(field))
				info.type = parser.getText();
			else if ("typeIdField".equals(field))
				info.typeIdField = parser.getText();
			else if ("extent".equals(field) && parser.getCurrentToken() == JsonToken.START_OBJECT) {
				MapGeometry mg = GeometryEngine.jsonToGeometry(parser);
				info.extent = (Envelope) mg.getGeometry();
				info.spatialReference = mg.getSpatialReference();
			} else if ("fields".equals(field) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
				List<Field> list = new ArrayList<Field>();
				// Each element is handed to Field.fromJson at its START_OBJECT; without a fields
				// array the fields stay null.
				while (parser.nextToken() != JsonToken.END_ARRAY)
					list.add(Field.fromJson(parser));
				info.fields = list.toArray(new Field[0]);
			} else if ("types".equals(field) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
				List<FeatureType> list = new ArrayList<FeatureType>();
				while (parser.nextToken() != JsonToken.END_ARRAY)
					list.add(FeatureType.fromJson(parser));
				info.types = list.toArray(new FeatureType[0]);
			} else
				parser.skipChildren();
		}
		return info;
	}
}
