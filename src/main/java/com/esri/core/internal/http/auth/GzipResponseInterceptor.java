package com.esri.core.internal.http.auth;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.protocol.HttpContext;

/**
 * Unpacks gzip-compressed responses. The packed body is held in memory, so that each
 * getContent (the client calls it again when it releases the connection) unpacks it anew.
 */
final class GzipResponseInterceptor implements HttpResponseInterceptor {

	public void process(final HttpResponse response, final HttpContext context)
			throws HttpException, IOException {
		HttpEntity entity = response.getEntity();
		// Responses without a body or without a Content-Encoding header are left as they are.
		if (entity == null)
			return;
		Header encoding = entity.getContentEncoding();
		if (encoding == null)
			return;
		// Only a gzip element, matched ignoring case, replaces the entity. Any other encoding
		// passes through unchanged.
		for (HeaderElement element : encoding.getElements()) {
			if (element.getName().equalsIgnoreCase("gzip")) {
				response.setEntity(new AuthenticatedHttpBase.GzipEntity(new BufferedHttpEntity(entity)));
				return;
			}
		}
	}
}
