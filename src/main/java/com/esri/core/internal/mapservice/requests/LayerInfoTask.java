/*
 * Fetches JSON from a stored URL with no extra parameters and parses it into a LayerInfo. The URL
 * lives in this class, so the base task gets null parameters.
 */
package com.esri.core.internal.mapservice.requests;

import com.esri.core.internal.model.LayerInfo;
import com.esri.core.internal.http.auth.JsonServiceClient;
import com.esri.core.internal.tasks.Task;
import com.esri.core.internal.tasks.TaskListener;

public final class LayerInfoTask extends Task<LayerInfo> {

	private static final long serialVersionUID = 1L;
	private String url;

	private LayerInfoTask(String url, TaskListener<LayerInfo> listener) {
		super(null, listener);
		this.url = url;
	}

	public LayerInfoTask(String url) {
		super(null);
		this.url = url;
	}

	@Override
	public final LayerInfo execute() throws Exception {
		LayerInfo li = LayerInfo.fromJson(JsonServiceClient
				.getJson(url, null));
		// fromJson is not given the URL, so it is set on the result after parsing.
		li.setUrl(url);
		return li;
	}
}
