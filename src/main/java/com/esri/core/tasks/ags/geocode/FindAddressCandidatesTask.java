package com.esri.core.tasks.ags.geocode;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.http.auth.JsonServiceClient;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The locator task for the geocoding operation. The geocoding operation
 * produces point address candidates for a given address. The input is the
 * address, and the output is the set of candidates.
 * 
 */
final class FindAddressCandidatesTask extends
		ServiceTask<List<LocatorGeocodeResult>> {

	private static final long serialVersionUID = 1L;

	public FindAddressCandidatesTask(LocatorGeocodeRequest req) {
		super(req, null);
	}

	private FindAddressCandidatesTask(LocatorGeocodeRequest req,
			TaskListener<List<LocatorGeocodeResult>> listener) {
		super(req, listener);
	}

	@Override
	protected final List<LocatorGeocodeResult> compute() throws Exception {

		// The task name is appended to the locator URL, so the URL must not end with a slash.
		JsonParser jp = JsonServiceClient.getJson(request.getUrl()
				+ "/findAddressCandidates", request.getParams());

		if (!JsonUtil.isObjectStart(jp))
			throw new EsriServiceException("This response cannot be parsed.");

		/*
		 * A successful geocode results has two top level elements: spatialRef
		 * and candidates. We can parse this into a list of LocatorGeocodeResult
		 * by parsing candidates.
		 */
		List<LocatorGeocodeResult> result = new ArrayList<LocatorGeocodeResult>();

		SpatialReference ref = null;

		while (jp.nextToken() != JsonToken.END_OBJECT) {

			String name = jp.getCurrentName();

			jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY

			/*
			 * the spatial reference will be used for the geocode result, but we
			 * need to parse only one for all candidates
			 */
			if ("spatialReference".equals(name)) {
				// Both orders work: candidates parsed before this key get the reference in this
				// branch, and later ones get it in the candidates branch.
				ref = SpatialReference.fromJson(jp);

				/*
				 * candidates parsed before the spatial reference get it set
				 * here.
				 */
				if (!result.isEmpty()) {
					for (LocatorGeocodeResult lgr : result)
						lgr.spatialReference = ref;
				}

			} else if ("candidates".equals(name)) {
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					LocatorGeocodeResult lgr = LocatorGeocodeResult
							.fromJson(jp);

					if (ref != null)
						lgr.spatialReference = ref;

					result.add(lgr);
				}// candidates object
			} else {
				// Keys other than spatialReference and candidates are skipped with their children
				// so nesting stays balanced.
				jp.skipChildren();
			}
		}
		return result;
	}
}
