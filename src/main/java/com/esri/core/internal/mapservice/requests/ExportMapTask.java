/*
 * Downloads the exported map as bytes by sending ExportMapParams' query to the service URL with
 * /export appended.
 */
package com.esri.core.internal.mapservice.requests;

import com.esri.core.internal.http.auth.ServiceRequest;
import com.esri.core.internal.tasks.Task;
import com.esri.core.internal.tasks.TaskListener;

public final class ExportMapTask extends Task<byte[]> {

	private static final long serialVersionUID = 1L;

	private ExportMapTask(ExportMapParams params, TaskListener<byte[]> listener) {
		super(params, listener);
	}

	public ExportMapTask(ExportMapParams params) {
		super(params);
	}

	@Override
	public final byte[] execute() throws Exception {
		// Exceptions from building the query or from the fetch propagate unchanged.
		return ServiceRequest.fetchBytes(parameters.getUrl() + "/export", parameters
				.getQueryParams());
	}
}
