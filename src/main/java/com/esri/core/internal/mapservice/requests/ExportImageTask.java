/*
 * Downloads the exported raster as bytes by sending ExportImageParams' query to the service URL
 * with /exportImage appended.
 */
package com.esri.core.internal.mapservice.requests;

import com.esri.core.internal.http.auth.ServiceRequest;
import com.esri.core.internal.tasks.Task;
import com.esri.core.internal.tasks.TaskListener;

public final class ExportImageTask extends Task<byte[]> {

	private static final long serialVersionUID = 1L;

	private ExportImageTask(ExportImageParams params, TaskListener<byte[]> listener) {
		super(params, listener);
	}

	public ExportImageTask(ExportImageParams params) {
		super(params);
	}

	@Override
	public final byte[] execute() throws Exception {
		// Any exception from building the query or from the fetch propagates out of execute.
		return ServiceRequest.fetchBytes(parameters.getUrl() + "/exportImage", parameters
				.getQueryParams());
	}
}
