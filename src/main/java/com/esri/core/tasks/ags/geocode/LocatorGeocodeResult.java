package com.esri.core.tasks.ags.geocode;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * <p>
 * A LocatorGeocodeResult represents the result of calling geocoding operation.
 * An address candidate is a possible match for an input address.
 * </p>
 * <p>
 * {@link #getAddress()} retrieves the complete address that corresponds to the
 * match for the address. {@link #getScore()} gets the score of the address
 * match. {@link #getAttributes()} gets the attributes of the matching
 * candidate.
 * </p>
 */
public class LocatorGeocodeResult extends LocatorResult {

	private String address;
	private int score;
	/**
	 * Package-private so fromJson can fill it; getAttributes returns this same map, not a copy.
	 */
	HashMap<String, String> attributes;

	public LocatorGeocodeResult() {
		attributes = new HashMap<String, String>();
	}

	/**
	 * Gets the complete address that corresponds to the match for the address.
	 * 
	 * @return the address of the geocode result.
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Gets the score of the address match.
	 * 
	 * @return the score of the geocoding result.
	 */
	public int getScore() {
		return score;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * location comes from LocatorResult; spatialReference is left out of hashCode and equals, so
	 * two candidates differing only in spatial reference are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((address == null) ? 0 : address.hashCode());
		result = prime * result
				+ ((attributes == null) ? 0 : attributes.hashCode());
		result = prime * result + ((location == null) ? 0 : location.hashCode());
		result = prime * result + score;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LocatorGeocodeResult other = (LocatorGeocodeResult) obj;
		if (address == null) {
			if (other.address != null)
				return false;
		} else if (!address.equals(other.address))
			return false;
		if (attributes == null) {
			if (other.attributes != null)
				return false;
		} else if (!attributes.equals(other.attributes))
			return false;
		if (location == null) {
			if (other.location != null)
				return false;
		} else if (!location.equals(other.location))
			return false;
		if (score != other.score)
			return false;
		return true;
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();

		sb.append("GeocodeResult [address=");
		sb.append(address);
		sb.append(", location=");
		sb.append("[");
		if (location != null)
			sb.append(location.getX() + ", " + location.getY());
		sb.append("], score=");
		sb.append(score);
		sb.append(", attributes=");
		sb.append(attributes);
		sb.append(", spatialReference=");
		sb.append("[");
		if (spatialReference != null) {
			sb.append(spatialReference.getID());
			sb.append(",");
			sb.append(spatialReference.getText());
		}
		sb.append("]");
		sb.append("]");

		return sb.toString();
	}

	/**
	 * Parses one address candidate object with its address, location, score
	 * and attributes.
	 * 
	 * @throws EsriServiceException
	 */
	static LocatorGeocodeResult fromJson(JsonParser jp)
			throws Exception {

		if (!JsonUtil.isObjectStart(jp))
			throw new EsriServiceException("This response cannot be parsed.");

		LocatorGeocodeResult result = new LocatorGeocodeResult();

		while (jp.nextToken() != JsonToken.END_OBJECT) {

			String name = jp.getCurrentName();
			jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY

			if ("address".equals(name)) {
				result.address = jp.getText();
			} else if ("location".equals(name)) {
				// The cast throws ClassCastException if the service returns a non-point geometry.
				result.location = (Point) GeometryEngine.jsonToGeometry(jp).getGeometry();
			} else if ("score".equals(name)) {
				// getIntValue fails on a fractional score such as 87.5 rather than truncating it.
				result.score = jp.getIntValue();
			} else if ("attributes".equals(name)) {

				// Assumes every attribute value is a scalar; a nested object or array would put
				// its start token's text in the map and break the loop.
				while (jp.nextToken() != JsonToken.END_OBJECT) {

					String attrName = jp.getCurrentName();
					jp.nextToken(); // value
					// getText keeps numbers as their text, so 100 is stored as "100" and null as
					// "null".
					String attrValue = jp.getText();

					result.attributes.put(attrName, attrValue);
				}// attrib

			} else {
				jp.skipChildren();
			}
		}
		return result;

	}
}
