/*
 * Collects the inputs for an image-service export and turns them into string query parameters. The
 * constructor stores the service URL, the public setters fill the pixel size, extent, spatial
 * references and an optional ImageServiceParameters bundle, and the task then reads
 * getQueryParams. That method always sets f to image and adds every other key only when its value
 * counts as set. isPostRequest returns true, unlike the map-export and tile parameters.
 */
package com.esri.core.internal.mapservice.requests;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.map.ImageServiceParameters;

import java.util.HashMap;
import java.util.Map;

public final class ExportImageParams extends TaskParameters {

	private static final long serialVersionUID = 1L;
	/**
	 * Width and height start at -1, so no size key is written until both are set to positive
	 * values.
	 */
	int width = -1;
	int height = -1;
	SpatialReference imageSR;
	Envelope bbox;
	SpatialReference bboxSR;
	/**
	 * Holds the optional raster settings; while it is null, none of format, pixelType, noData,
	 * interpolation, compressionQuality, bandIds, renderingRule or mosaicRule is sent.
	 */
	ImageServiceParameters parameters;

	@Override
	public final Map getQueryParams() throws Exception {
		// A plain HashMap, so the order of keys in the result is not fixed.
		HashMap params = new HashMap();
		params.put("f", "image");
		if (bbox != null) {
			// The extent is written as xmin,ymin,xmax,ymax; corners (0,0) and (10,5) yield their
			// four coordinates joined by commas in that order.
			params.put("bbox", new StringBuilder().append(bbox.getXMin())
					.append(",").append(bbox.getYMin()).append(",").append(
							bbox.getXMax()).append(",").append(bbox.getYMax())
							.toString());
			// bboxSR is nested inside the bbox check, so setting it without an extent sends
			// nothing.
			if (bboxSR != null)
				params.put("bboxSR", Integer.toString(bboxSR.getID()));
		}
		// Both sides must be positive; for example, width 800 with height 0 omits size entirely.
		if ((width > 0) && (height > 0))
			params.put("size", new StringBuilder().append(width).append(",")
					.append(height).toString());
		if (imageSR != null)
			params.put("imageSR", Integer.toString(imageSR.getID()));
		if (parameters != null) {
			if (parameters.getFormat() != null)
				params.put("format", parameters.getFormat().toString());
			if (parameters.getPixelType() != null)
				params.put("pixelType", parameters.getPixelType().toString());
			// -1 marks "no noData value"; any other number, including 0, is sent.
			if (parameters.getNoData() != -1)
				params.put("noData", Integer.toString(parameters.getNoData()));
			if (parameters.getInterpolation() != null)
				params.put("interpolation", parameters.getInterpolation()
						.toString());
			// A quality of 0 or below is left out.
			if (parameters.getCompressionQuality() > 0)
				params.put("compressionQuality", Integer.toString(parameters
						.getCompressionQuality()));
			// Band ids are joined with commas, so {2,1,0} becomes "2,1,0"; an empty array still
			// sends bandIds with an empty value.
			if (parameters.getBandIds() != null) {
				StringBuilder ids = new StringBuilder();
				boolean isFirst = true;
				int[] bandIds = parameters.getBandIds();
				int count = bandIds.length;
				for (int index = 0; index < count; index++) {
					int bandId = bandIds[index];
					if (isFirst)
						isFirst = false;
					else
						ids.append(',');
					ids.append(bandId);
				}
				params.put("bandIds", ids.toString());
			}
			// Rendering and mosaic rules are sent as the JSON text from their own toJson.
			if (parameters.getRenderingRule() != null)
				params.put("renderingRule", parameters.getRenderingRule()
						.toJson());
			if (parameters.getMosaicRule() != null)
				params.put("mosaicRule", parameters.getMosaicRule().toJson());
		}
		return params;
	}

	@Override
	public final boolean isPostRequest() {
		return true;
	}

	/**
	 * The URL is stored through setUrl; ExportImageTask appends /exportImage to it when fetching.
	 */
	public ExportImageParams(String url) {
		setUrl(url);
	}

	private int getWidth() {
		return width;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	private int getHeight() {
		return height;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	private SpatialReference getImageSR() {
		return imageSR;
	}

	public final void setImageSR(SpatialReference sref) {
		imageSR = sref;
	}

	private Envelope getBbox() {
		return bbox;
	}

	public final void setBbox(Envelope bbox) {
		this.bbox = bbox;
	}

	private SpatialReference getBboxSR() {
		return bboxSR;
	}

	public final void setBboxSR(SpatialReference sref) {
		bboxSR = sref;
	}

	private ImageServiceParameters getImageServiceParameters() {
		return parameters;
	}

	public final void setParameters(ImageServiceParameters parameters) {
		this.parameters = parameters;
	}

	/**
	 * Builds the same keys under the same rules as getQueryParams.
	 */
	private HashMap<String, String> buildParams() throws Exception {
		HashMap params = new HashMap();
		params.put("f", "image");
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
		if (imageSR != null)
			params.put("imageSR", Integer.toString(imageSR.getID()));
		if (parameters != null) {
			if (parameters.getFormat() != null)
				params.put("format", parameters.getFormat().toString());
			if (parameters.getPixelType() != null)
				params.put("pixelType", parameters.getPixelType().toString());
			if (parameters.getNoData() != -1)
				params.put("noData", Integer.toString(parameters.getNoData()));
			if (parameters.getInterpolation() != null)
				params.put("interpolation", parameters.getInterpolation()
						.toString());
			if (parameters.getCompressionQuality() > 0)
				params.put("compressionQuality", Integer.toString(parameters
						.getCompressionQuality()));
			if (parameters.getBandIds() != null) {
				StringBuilder ids = new StringBuilder();
				boolean isFirst = true;
				int[] bandIds = parameters.getBandIds();
				int count = bandIds.length;
				for (int index = 0; index < count; index++) {
					int bandId = bandIds[index];
					if (isFirst)
						isFirst = false;
					else
						ids.append(',');
					ids.append(bandId);
				}
				params.put("bandIds", ids.toString());
			}
			if (parameters.getRenderingRule() != null)
				params.put("renderingRule", parameters.getRenderingRule()
						.toJson());
			if (parameters.getMosaicRule() != null)
				params.put("mosaicRule", parameters.getMosaicRule().toJson());
		}
		return params;
	}
}
