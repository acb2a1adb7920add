/*
 * Reads a map service description from a JSON parser, along with the service URL. The tile flag,
 * spatial reference and both extents are read. Each entry of the layers array is parsed by
 * LayerInfo.fromJson and given a URL made from the service URL and its id. Other fields are
 * skipped.
 */
package com.esri.core.internal.model;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The description of a map service: its spatial reference, extents, layers and
 * whether it is cached in tiles.
 */
public class ServiceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	/**
	 * Reported by isTiled.
	 */
	private boolean singleFusedMapCache;
	private SpatialReference spatialReference;
	private Envelope initialExtent;
	private Envelope fullExtent;
	private final List<LayerInfo> layers = new ArrayList<LayerInfo>();

	public String getUrl() {
		return url;
	}

	public boolean isTiled() {
		return singleFusedMapCache;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public Envelope getInitialExtent() {
		return initialExtent;
	}

	public Envelope getFullExtent() {
		return fullExtent;
	}

	/** The layers listed by the service, each with its id and name. */
	public List<LayerInfo> getLayers() {
		return layers;
	}

	public static ServiceInfo fromJson(JsonParser parser, String url) throws Exception {
		if (!JsonUtil.isObjectStart(parser))
			throw new EsriServiceException("Unable to parse the service description.");
		ServiceInfo info = new ServiceInfo();
		info.url = url;
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String field = parser.getCurrentName();
			JsonToken t = parser.nextToken();
			// getValueAsBoolean reads the flag from the token the parser now stands on.
			if ("singleFusedMapCache".equals(field))
				info.singleFusedMapCache = parser.getValueAsBoolean();
			else if ("spatialReference".equals(field) && t == JsonToken.START_OBJECT)
				info.spatialReference = SpatialReference.fromJson(parser);
			else if ("initialExtent".equals(field) && t == JsonToken.START_OBJECT)
				info.initialExtent = (Envelope) GeometryEngine.jsonToGeometry(parser).getGeometry();
			else if ("fullExtent".equals(field) && t == JsonToken.START_OBJECT)
				info.fullExtent = (Envelope) GeometryEngine.jsonToGeometry(parser).getGeometry();
			else if ("layers".equals(field) && t == JsonToken.START_ARRAY) {
				// LayerInfo.fromJson leaves the parser on each layer's END_OBJECT, so the next
				// nextToken reaches the next layer or the array's end.
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					LayerInfo layer = LayerInfo.fromJson(parser);
					// Service URL ".../MapServer" and layer id 2 give ".../MapServer/2"; with no
					// service URL, layers keep a null URL.
					if (url != null)
						layer.setUrl(url + "/" + layer.getId());
					info.layers.add(layer);
				}
			} else
				parser.skipChildren();
		}
		return info;
	}
}
