/*
 * Fetches JSON from a stored URL with no extra parameters and parses it into a ResourceInfo,
 * passing the URL along. The base task gets null parameters because this class keeps the URL
 * itself.
 */
package com.esri.core.internal.mapservice.requests;

import com.esri.core.internal.model.ResourceInfo;
import com.esri.core.internal.http.auth.JsonServiceClient;
import com.esri.core.internal.tasks.Task;
import com.esri.core.internal.tasks.TaskListener;

public final class ResourceInfoTask extends
		Task<ResourceInfo> {

	private static final long serialVersionUID = 1L;
	private String url;

	private ResourceInfoTask(String url, TaskListener<ResourceInfo> listener) {
		super(null, listener);
		this.url = url;
	}

	public ResourceInfoTask(String url) {
		super(null);
		this.url = url;
	}

	@Override
	public final ResourceInfo execute() throws Exception {
		return ResourceInfo.fromJson(JsonServiceClient
				.getJson(url, null), url);
	}
}
