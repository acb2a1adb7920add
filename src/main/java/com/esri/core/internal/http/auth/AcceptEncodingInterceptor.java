/*
 * Adds an "Accept-Encoding: gzip" header to each outgoing request that has no Accept-Encoding
 * header, so any header a caller set is left alone.
 */
package com.esri.core.internal.http.auth;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks for gzip-compressed responses.
 */
final class AcceptEncodingInterceptor implements HttpRequestInterceptor {

	public void process(final HttpRequest request, final HttpContext context)
			throws HttpException, IOException {
		if (!request.containsHeader("Accept-Encoding"))
			request.addHeader("Accept-Encoding", "gzip");
	}
}
