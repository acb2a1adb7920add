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
 * A LocatorReverseGeocodeResult represents the result of calling reverse
 * geocoding operation.
 * </p>
 * <p>
 * Reverse geocoding is the process of generating a street address from a
 * location specified in geographic coordinates.
 * </p>
 * <p>
 * {@link #getAddressFields()} gets the list of address fields and values for
 * the matching candidate.
 * </p>
 */
public class LocatorReverseGeocodeResult extends LocatorResult {

	HashMap<String, String> addressFields;

	public LocatorReverseGeocodeResult() {
		addressFields = new HashMap<String, String>();
	}

	/**
	 * Gets the Address fields of the geocode result.
	 * 
	 * @return map containing address fields.
	 */
	public Map<String, String> getAddressFields() {
		return addressFields;
	}

	/**
	 * Parses a reverse geocode response with an "address" object of address
	 * fields and a "location". A closed parser gives an empty result.
	 * 
	 * @throws EsriServiceException
	 */
	static LocatorReverseGeocodeResult fromJson(JsonParser jp) throws Exception{

		LocatorReverseGeocodeResult result = new LocatorReverseGeocodeResult();

		// A closed parser, such as an empty response, gives an empty result instead of an
		// exception.
		if (jp.isClosed())
			return result;

		if (!JsonUtil.isObjectStart(jp))
			throw new EsriServiceException("This response cannot be parsed.");

		while (jp.nextToken() != JsonToken.END_OBJECT) {

			String name = jp.getCurrentName();
			jp.nextToken();

			if ("address".equals(name)) {

				// Each address field value must be a scalar; it is stored as its text.
				while (jp.nextToken() != JsonToken.END_OBJECT) {

					String attrName = jp.getCurrentName();
					jp.nextToken();
					String attrValue = jp.getText();

					result.addressFields.put(attrName, attrValue);
				}// attrib

			} else if ("location".equals(name)) {
				result.location = (Point) GeometryEngine.jsonToGeometry(jp).getGeometry();
			} else {
				jp.skipChildren();
			}
		}
		return result;

	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("LocatorReverseGeocodeResult [addressFields=");
		sb.append(addressFields);
		sb.append(", location=");
		sb.append("[");
		if (location != null)
			sb.append(location.getX() + ", " + location.getY());
		sb.append("]");
		sb.append("]");

		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Builds on LocatorResult's hash, so it stays consistent with equals calling super.equals.
		int result = super.hashCode();
		result = prime * result
				+ ((addressFields == null) ? 0 : addressFields.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		LocatorReverseGeocodeResult other = (LocatorReverseGeocodeResult) obj;
		if (addressFields == null) {
			if (other.addressFields != null)
				return false;
		} else if (!addressFields.equals(other.addressFields))
			return false;
		return true;
	}

}
