/*
 * Holds the location, search distance and spatial reference ids of a reverse geocode call and
 * builds its POST parameters.
 */
package com.esri.core.tasks.ags.geocode;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskParameters;

import java.util.LinkedHashMap;
import java.util.Map;

final class ReverseGeocodeRequest extends TaskParameters {

	public Point location;
	public double distance;
	/**
	 * -1 marks an id as not given: inSR -1 sends plain coordinates, outSR -1 leaves the outSR
	 * parameter out.
	 */
	public int inSR;
	public int outSR;

	private static final long serialVersionUID = 1L;

	@Override
	public final Map<String, String> getParams() throws Exception {

		// location must be non-null on either branch below.
		Map<String, String> m = new LinkedHashMap<String, String>();

		// without an input spatial reference the location is sent as "x,y"
		if (inSR == -1)
			m.put("location", location.getX() + "," + location.getY());
		else
			m.put("location", GeometryEngine.geometryToJson(
					SpatialReference.create(inSR), location));

		// String.valueOf on a double always has a decimal part, so 50 is sent as "50.0".
		m.put("distance", String.valueOf(distance));

		if (outSR != -1) {
			m.put("outSR", String.valueOf(outSR));
		}

		return m;
	}

	@Override
	public final boolean isPost() {
		return true;
	}

}
