/*
 * Builds the query for a map-service export. The constructor fixes the URL, extent, extent spatial
 * reference and pixel size; setters add output spatial reference, JSON mode, visible layers, layer
 * definitions and DPI. getQueryParams writes into a LinkedHashMap, so keys keep the order they are
 * added. f, transparent and a format that defaults to png are always present. isPostRequest
 * returns false.
 */
package com.esri.core.internal.mapservice.requests;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskParameters;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public final class ExportMapParams extends TaskParameters {

	private static final long serialVersionUID = 1L;
	int width = -1;
	int height = -1;
	SpatialReference imageSR;
	String format = "png";
	boolean transparent = true;
	boolean returnJson = false;
	String layers = null;
	/**
	 * Maps a layer id to its definition expression; null or empty sends no layerDefs key.
	 */
	Map<Integer, String> layerDefs = null;
	/**
	 * 0 means unset; only a positive value produces a dpi key.
	 */
	float dpi = 0.0F;
	Envelope bbox;
	SpatialReference bboxSR;

	@Override
	public final Map getQueryParams() throws Exception {
		LinkedHashMap params = new LinkedHashMap();
		// returnJson switches the response type from image to json without changing any other key.
		params.put("f", returnJson ? "json" : "image");
		if (bbox != null) {
			params.put("bbox", new StringBuilder().append(bbox.getXMin())
					.append(",").append(bbox.getYMin()).append(",").append(
							bbox.getXMax()).append(",").append(bbox.getYMax())
							.toString());
			if (bboxSR != null)
				params.put("bboxSR", Integer.toString(bboxSR.getID()));
		}
		if ((width > 0) && (height > 0))
			params.put("size", new StringBuilder().append(width).append(",")
					.append(height).toString());
		if (format != null)
			params.put("format", format);
		// transparent is always sent, as the literal "true" or "false".
		params.put("transparent", transparent ? "true" : "false");
		if (dpi > 0.0F)
			params.put("dpi", Integer.toString((int) dpi));
		if (imageSR != null)
			params.put("imageSR", Integer.toString(imageSR.getID()));
		if ((layerDefs != null) && (!layerDefs.isEmpty())) {
			StringBuilder sb = new StringBuilder();
			boolean isFirst = true;
			// Entries become id:expression joined by ';', so {0:"POP>100", 3:"TYPE='A'"} gives
			// "0:POP>100;3:TYPE='A'". The order follows the map's own iteration order, and each
			// value is cast to String.
			Iterator iterator = layerDefs.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry entry = (Entry) iterator.next();
				if (isFirst)
					isFirst = false;
				else
					sb.append(';');
				sb.append(entry.getKey());
				sb.append(':');
				sb.append((String) entry.getValue());
			}
			params.put("layerDefs", sb.toString());
		}
		// The layer list is prefixed with "show:", so only the layers named here are drawn.
		if ((this.layers != null) && (this.layers.trim().length() > 0))
			params.put("layers", new StringBuilder().append("show:").append(
					this.layers).toString());
		return params;
	}

	@Override
	public final boolean isPostRequest() {
		return false;
	}

	/**
	 * Nothing is checked here: a null extent or reference leaves out bbox or bboxSR, and a
	 * non-positive size leaves out size.
	 */
	public ExportMapParams(String serviceUrl, Envelope ext, SpatialReference sr,
			int width, int height) {
		url = serviceUrl;
		bbox = ext;
		this.width = width;
		this.height = height;
		bboxSR = sr;
	}

	private Envelope getBbox() {
		return bbox;
	}

	private void setBbox(Envelope bbox) {
		this.bbox = bbox;
	}

	private int getWidth() {
		return width;
	}

	private void setWidth(int width) {
		this.width = width;
	}

	private int getHeight() {
		return height;
	}

	private void setHeight(int height) {
		this.height = height;
	}

	private String getFormat() {
		return format;
	}

	private void setFormat(String format) {
		this.format = format;
	}

	private boolean isTransparent() {
		return transparent;
	}

	private void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	private SpatialReference getImageSR() {
		return imageSR;
	}

	public final void setImageSR(SpatialReference sref) {
		imageSR = sref;
	}

	private boolean isReturnJson() {
		return returnJson;
	}

	public final void setReturnJson(boolean json) {
		returnJson = json;
	}

	private String getLayers() {
		return layers;
	}

	public final void setLayers(String layers) {
		// A blank string becomes "-1", which still passes the non-blank test when building the
		// query, so "show:-1" is sent and no layer is drawn; null sends no layers key at all.
		if ((layers != null) && (layers.trim().length() <= 0))
			layers = "-1";
		this.layers = layers;
	}

	public final void setDpi(float dpi) {
		this.dpi = dpi;
	}

	/**
	 * Builds the same keys in the same order as getQueryParams; a LinkedHashMap is returned
	 * through the HashMap type.
	 */
	private HashMap<String, String> buildParams() {
		LinkedHashMap params = new LinkedHashMap();
		params.put("f", returnJson ? "json" : "image");
		if (bbox != null) {
			params.put("bbox", new StringBuilder().append(bbox.getXMin())
					.append(",").append(bbox.getYMin()).append(",").append(
							bbox.getXMax()).append(",").append(bbox.getYMax())
							.toString());
			if (bboxSR != null)
				params.put("bboxSR", Integer.toString(bboxSR.getID()));
		}
		if ((width > 0) && (height > 0))
			params.put("size", new StringBuilder().append(width).append(",")
					.append(height).toString());
		if (format != null)
			params.put("format", format);
		params.put("transparent", transparent ? "true" : "false");
		if (dpi > 0.0F)
			params.put("dpi", Integer.toString((int) dpi));
		if (imageSR != null)
			params.put("imageSR", Integer.toString(imageSR.getID()));
		if ((layerDefs != null) && (!layerDefs.isEmpty())) {
			StringBuilder sb = new StringBuilder();
			boolean isFirst = true;
			Iterator iterator = layerDefs.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry entry = (Entry) iterator.next();
				if (isFirst)
					isFirst = false;
				else
					sb.append(';');
				sb.append(entry.getKey());
				sb.append(':');
				sb.append((String) entry.getValue());
			}
			params.put("layerDefs", sb.toString());
		}
		if ((this.layers != null) && (this.layers.trim().length() > 0))
			params.put("layers", new StringBuilder().append("show:").append(
					this.layers).toString());
		return params;
	}

	private Map<Integer, String> getLayerDefs() {
		return layerDefs;
	}

	public final void setLayerDefs(Map<Integer, String> layerDefs) {
		this.layerDefs = layerDefs;
	}
}
