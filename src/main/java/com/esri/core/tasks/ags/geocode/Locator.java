package com.esri.core.tasks.ags.geocode;

import com.esri.core.geometry.Point;
import com.esri.core.internal.http.auth.AuthenticatedHttpBase;
import com.esri.core.internal.http.auth.JsonServiceClient;
import com.esri.core.io.UserCredentials;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;

/**
 * <p>
 * A Locator gives access to a locator service. It finds address candidates
 * for a set of address fields (geocoding) and finds the address at a given
 * location (reverse geocoding).
 * </p>
 */
public class Locator {

	/** The url of the Locator service. */
	private String url;

	/**
	 * Create a locator for anonymous access.
	 * 
	 * 
	 * @param url
	 *            the URL of the locator service.
	 * 
	 */
	public Locator(String url) {
		this.url = url;
	}

	/**
	 * Creates a Locator constructor with user credentials.
	 * 
	 * 
	 * @param url
	 *            the URL of the locator service.
	 * @param user
	 *            the credentials used to access the service.
	 * 
	 */
	public Locator(String url, UserCredentials user) {
		// Credentials are stored against the URL, so later requests built from this URL can pick
		// them up.
		this.url = url;
		AuthenticatedHttpBase.storeCredentials(url, user);
	}

	/**
	 * Gets the locator service URL.
	 * 
	 * @return locator service URL.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Synchronous method to get the information about the locator service.
	 * 
	 * @return locator service information.
	 * @throws Exception
	 *             if an exception occurred while accessing locator service.
	 */
	public LocatorServiceInfo getInfo() throws Exception {

		// No query parameters are passed; the service description is read from the base URL
		// itself.
		JsonParser jp = JsonServiceClient.getJson(url, null);

		return LocatorServiceInfo.fromJson(jp);
	}

	/**
	 * Synchronous method to get the geocode result.
	 * 
	 * @param addressFields
	 *            Key-value pairs of address fields.
	 * @param outFields
	 *            Names of additional fields to return for each candidate.
	 * 
	 * @return For each candidate in the geocode result.
	 * @throws Exception
	 *             if an exception occurred while accessing locator service.
	 */
	public List<LocatorGeocodeResult> geocode(
			final Map<String, String> addressFields, final List<String> outFields)
			throws Exception {
		// -1 means no output spatial reference, so the outSR parameter is left out of the request.
		return geocode(addressFields, outFields, -1);
	}

	/**
	 * Synchronous method to get the geocode result with coordinates in the
	 * given spatial reference.
	 * 
	 * @param addressFields
	 *            Key-value pairs of address fields.
	 * @param outFields
	 *            Names of additional fields to return for each candidate.
	 * @param outSR
	 *            output spatial reference of coordinates.
	 * 
	 * @return For each candidate in the geocode result.
	 * @throws Exception
	 *             if an exception occurred while accessing locator service.
	 */
	public List<LocatorGeocodeResult> geocode(
			final Map<String, String> addressFields,
			final List<String> outFields, final int outSR) throws Exception {
		LocatorGeocodeRequest req = buildGeocodeRequest(addressFields,
				outFields, outSR);

		FindAddressCandidatesTask task = new FindAddressCandidatesTask(req);
		// Runs on the calling thread and blocks until the response is parsed.
		return task.compute();
	}

	/**
	 * Synchronous method to get the reverse geocode result.
	 * 
	 * @param location
	 *            The location to reverse geocode.
	 * @param distance
	 *            A search distance around the specified location.
	 * 
	 * @return the reverse geocode result.
	 * @throws Exception
	 *             if an exception occurred while accessing locator service.
	 */
	public LocatorReverseGeocodeResult reverseGeocode(final Point location,
			final double distance) throws Exception {
		// -1 for both means the location is sent as plain "x,y" and no outSR is requested.
		return reverseGeocode(location, distance, -1, -1);
	}

	/**
	 * Synchronous method to get the reverse geocode result.
	 * 
	 * @param location
	 *            The location to reverse geocode.
	 * @param distance
	 *            A search distance around the specified location.
	 * @param inSR
	 *            the spatial reference of the input location.
	 * 
	 * @param outSR
	 *            output spatial reference of the candidates.
	 * @return the reverse geocode result.
	 * @throws Exception
	 *             if an exception occurred while accessing locator service.
	 */
	public LocatorReverseGeocodeResult reverseGeocode(
			final Point location, final double distance, final int inSR,
			final int outSR) throws Exception {
		ReverseGeocodeRequest req = buildReverseRequest(location, distance,
				inSR, outSR);
		ReverseGeocodeTask task = new ReverseGeocodeTask(req);
		// The cast is needed because ReverseGeocodeTask extends a raw ServiceTask whose call
		// returns Object.
		return (LocatorReverseGeocodeResult) task.call();
	}

	/**
	 * Copies the arguments into a request bound to this locator's URL; no argument is checked
	 * here.
	 */
	private ReverseGeocodeRequest buildReverseRequest(final Point location,
			final double distance, final int inSR, final int outSR) {
		ReverseGeocodeRequest request = new ReverseGeocodeRequest();
		request.setUrl(getUrl());

		request.location = location;
		request.distance = distance;
		request.inSR = inSR;
		request.outSR = outSR;

		return request;
	}

	/**
	 * The address field map and the outFields list are stored by reference, not copied, so
	 * changing them before the task runs changes the request.
	 */
	private LocatorGeocodeRequest buildGeocodeRequest(
			final Map<String, String> addressFields, final List<String> outFields, final int outSR) {
		LocatorGeocodeRequest request = new LocatorGeocodeRequest();

		request.setUrl(getUrl());
		request.addressFields = addressFields;
		request.outFields = outFields;
		request.outSR = outSR;

		return request;
	}
}
