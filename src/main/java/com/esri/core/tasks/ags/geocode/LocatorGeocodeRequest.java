/*
 * Holds the inputs of a findAddressCandidates call and turns them into POST parameters.
 */
package com.esri.core.tasks.ags.geocode;

import com.esri.core.internal.tasks.TaskParameters;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LocatorGeocodeRequest extends TaskParameters {

	private static final long serialVersionUID = 1L;

	public Map<String, String> addressFields;
	public List<String> outFields;
	public int outSR;

	public LocatorGeocodeRequest() {
		super();
	}

	@Override
	public final Map<String, String> getParams() throws Exception {

		Map<String, String> m = new LinkedHashMap<String, String>();

		// addressFields must not be null, since putAll rejects a null map.
		m.putAll(addressFields);

		if (outFields != null && outFields.size() > 0) {

			// comma-separated list of the requested fields
			StringBuilder sb = new StringBuilder();

			for (String s : outFields) {
				sb.append(s).append(",");
			}
			// Each name gets a trailing comma and the last one is cut, so [Address, Score] gives
			// "Address,Score".
			m.put("outFields", sb.substring(0, sb.length() - 1));
		}

		// -1 means no output spatial reference, so the parameter is left out.
		if (outSR != -1)
			m.put("outSR", String.valueOf(outSR));

		return m;
	}

	@Override
	public final boolean isPost() {
		return true;
	}

}
