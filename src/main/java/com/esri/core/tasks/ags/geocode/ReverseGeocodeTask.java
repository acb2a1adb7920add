/*
 * Runs a reverse geocode by posting the request's parameters to the service URL plus
 * /reverseGeocode and parsing the JSON reply.
 */
package com.esri.core.tasks.ags.geocode;

import com.esri.core.internal.http.auth.JsonServiceClient;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;

import org.codehaus.jackson.JsonParser;

/**
 * The raw ServiceTask type makes compute return Object, which Locator casts back to
 * LocatorReverseGeocodeResult.
 */
final class ReverseGeocodeTask extends ServiceTask {

	private static final long serialVersionUID = 1L;

	@Override
	protected final Object compute() throws Exception {

		JsonParser jp = JsonServiceClient.getJson(request.getUrl()
				+ "/reverseGeocode", request.getParams());

		// A closed parser gives an empty result rather than an exception.
		return LocatorReverseGeocodeResult.fromJson(jp);
	}

	public ReverseGeocodeTask(ReverseGeocodeRequest request) {
		super(request, null);
	}

	private ReverseGeocodeTask(ReverseGeocodeRequest request,
			TaskListener<LocatorReverseGeocodeResult> listener) {
		super(request, listener);
	}
	
	private LocatorReverseGeocodeResult fetchResult() throws Exception{
		JsonParser jp = JsonServiceClient.getJson(request.getUrl()
				+ "/reverseGeocode", request.getParams());

		return LocatorReverseGeocodeResult.fromJson(jp);
	}
}
