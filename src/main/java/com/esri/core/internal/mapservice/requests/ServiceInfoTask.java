/*
 * Fetches JSON from a stored URL with no extra parameters and parses it into a ServiceInfo,
 * passing the URL along. The base task gets null parameters because the final url field holds the
 * address.
 */
package com.esri.core.internal.mapservice.requests;

import com.esri.core.internal.model.ServiceInfo;
import com.esri.core.internal.http.auth.JsonServiceClient;
import com.esri.core.internal.tasks.Task;
import com.esri.core.internal.tasks.TaskListener;

public final class ServiceInfoTask extends
		Task<ServiceInfo> {

	private static final long serialVersionUID = 1L;
	private final String url;

	private ServiceInfoTask(String url, TaskListener<ServiceInfo> listener) {
		super(null, listener);
		this.url = url;
	}

	public ServiceInfoTask(String url) {
		super(null);
		this.url = url;
	}

	@Override
	public final ServiceInfo execute() throws Exception {
		return ServiceInfo.fromJson(JsonServiceClient
				.getJson(url, null), url);
	}
}
