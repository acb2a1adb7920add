/*
 * Sends HTTP requests to token-protected services and returns the response either as a byte array
 * or as a stream. Both entry points add the token cached for the URL, let appendParamsWithinLimit
 * choose POST or GET, and check the response. When an image was requested but non-image content
 * came back and a token service is registered for the root URL, they generate a fresh token and
 * retry once. openStream also buffers text JSON responses to look for error objects, and recurses
 * with a higher retry count when checkErrorResponse asks for it. Unauthorized failures from either
 * path become EsriSecurityException code -10001.
 */
package com.esri.core.internal.http.auth;

import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public final class ServiceRequest extends AuthenticatedHttpBase
{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Every request in this class runs on this client inherited from the base class, so each
	 * method aborts its requests or consumes their entities to release the connection.
	 */
	private static final DefaultHttpClient httpClient = HTTP_CLIENT;

	/**
	 * Reads the whole response body into memory, then releases the connection. The token and
	 * credential maps used here are keyed by the root URL that findRootUrl computes.
	 */
	public static byte[] fetchBytes(String urlStr, Map<String, String> parameters)
			throws Exception
	{
		HttpUriRequest tryOnceRequest = null;
		HttpUriRequest retryRequest = null;
		HttpEntity entity = null;
		ByteArrayOutputStream out = null;
		try
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// When a token exists, it is written into the caller's map (mutating it), or into a
			// new map when the caller passed null.
			String requestToken = getToken(urlStr);
			if (requestToken != null)
			{
				if (parameters == null)
					parameters = new HashMap<String, String>();
				parameters.put("token", requestToken);
			}
			// Fills params from parameters; a true result selects POST, false selects GET.
			boolean shouldUsePost = appendParamsWithinLimit(urlStr, parameters,
					params);

			if (shouldUsePost)
			{
				tryOnceRequest = buildPostRequest(urlStr, params);
			} else
			{
				tryOnceRequest = buildGetRequest(urlStr, params);
			}

			HttpResponse response = null;

			// Try the request once with the current token
			response = httpClient.execute(tryOnceRequest);

			checkResponse(response);

			entity = response.getEntity();

			// Check to see if the response was an image or plain text for which no service token exists
			if (parameters != null)
			{
				// Only f=image requests are checked. For example, a "text/plain" content type
				// triggers the retry path, while a missing or empty content type is accepted as an
				// image.
				if (parameters.containsKey("f")
						&& parameters.get("f").equals("image"))
				{
					if (entity.getContentType() != null
							&& !entity.getContentType().getValue().equals("")
							&& !entity.getContentType().getValue()
									.startsWith("image"))
					{
						String rootUrl = findRootUrl(urlStr);

						// If we have a token service, do a retry with an explicit request first
						// otherwise signal that we got text when we expected an image
						if (tokenServiceUrlsByUrl != null
								&& tokenServiceUrlsByUrl.get(rootUrl) != null)
						{
							tryOnceRequest.abort();
							tryOnceRequest = null;
						} else
						{
							throw new EsriServiceException(
									"Requested an image but received content type text. Either the token "
											+ "used to access this server has expired or the "
											+ "parameters of this request are invalid.");
						}
						// The interrupt is checked before token generation so that a cancelled
						// caller does not start another network round trip.
						if (Thread.currentThread().isInterrupted())
							throw new InterruptedIOException();
						// generateToken runs with the stored credentials for the root URL, and the
						// refreshed cached token then replaces the old one in parameters.
						generateToken(rootUrl, credentialsByUrl.get(rootUrl));
						parameters.put("token", tokensByUrl.get(rootUrl));
						// The params list is rebuilt because the first pass baked the old token
						// into it.
						params = new ArrayList<NameValuePair>();

						if (appendParamsWithinLimit(urlStr, parameters, params))
						{
							retryRequest = buildPostRequest(urlStr, params);
						} else
						{
							retryRequest = buildGetRequest(urlStr, params);
						}
						response = httpClient.execute(retryRequest);
						checkResponse(response);
						entity = response.getEntity();

						// Since f=image is already known here, the first two clauses are false;
						// because && binds tighter than ||, the method throws only when the retry
						// again returns a non-empty, non-image content type.
						if (!parameters.containsKey("f")
								|| !parameters.get("f").equals("image")
								|| entity.getContentType() != null
								&& !(entity.getContentType().getValue()
										.equals(""))
								&& !entity.getContentType().getValue()
										.startsWith("image"))
						{
							throw new EsriServiceException(
									"Requested an image but received content type text. Either the token "
											+ "used to access this server has expired or the "
											+ "parameters of this request are invalid.");
						}

					}
				}
			}

			// The body is copied fully before returning, so the finally block can consume the
			// entity.
			out = new ByteArrayOutputStream();
			entity.writeTo(out);
			byte [] bytes = out.toByteArray();
			out.flush();
			return bytes;
		} catch (Exception e)
		{
			// Aborting releases the connection; the aborted entity is not consumed after it.
			entity = null;
			if (tryOnceRequest != null)
				tryOnceRequest.abort();
			if (retryRequest != null)
				retryRequest.abort();
			
			// Only the message text is inspected here, so any HttpResponseException whose message
			// contains "Unauthorized" is reported as a credentials failure.
			if (e instanceof HttpResponseException)
			{
				if (e.getMessage().contains(
						"Unauthorized"))
					throw new EsriSecurityException(
							-10001,
							"Invalid or missing user credentials", e);
				else
					throw e;
			}
			else if (e instanceof EsriServiceException)
			{
				// A service error counts as unauthorized if its message mentions it or its code is
				// 401.
				if (e.getMessage().trim().contains("Unauthorized") || ((EsriServiceException) e).getCode() == HttpStatus.SC_UNAUTHORIZED)
				{
					throw new EsriSecurityException(
							-10001,
							"Invalid or missing user credentials", e);
				}
				else
					throw e;					
			}
			else
				throw e;
		}
		finally
		{
			// The body has already been copied into the byte array, so the entity can be consumed
			// here to free the connection.
			if (out != null)
				out.close();
			// The entity is still set only on the success path, where its bytes have already been
			// copied out.
			if (entity != null)
				entity.consumeContent();
		}
	}
	
	/**
	 * Starts the recursive retry chain with a count of 1.
	 */
	public static InputStream openStream(String urlStr, Map<String, String> parameters)
			throws Exception
	{
		return openStreamWithRetry(urlStr, parameters, 1);
	}

	/**
	 * Unlike fetchBytes, this returns a live stream for non-JSON responses, so the caller owns
	 * that connection until it closes the stream. retryCount grows by one with each recursive call
	 * made at the JSON error check.
	 */
	private static InputStream openStreamWithRetry(String urlStr, Map<String, String> parameters, int retryCount)
			throws Exception
	{
		HttpUriRequest tryOnceRequest = null;
		HttpUriRequest retryRequest = null;
		try
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			String requestToken = getToken(urlStr);
			if (requestToken != null)
			{
				if (parameters == null)
					parameters = new HashMap<String, String>();
				parameters.put("token", requestToken);
			}
			boolean shouldUsePost = appendParamsWithinLimit(urlStr, parameters,
					params);

			if (shouldUsePost)
			{
				tryOnceRequest = buildPostRequest(urlStr, params);
			} else
			{
				tryOnceRequest = buildGetRequest(urlStr, params);
			}

			HttpResponse response = null;

			// Try the request once with the current token
			response = httpClient.execute(tryOnceRequest);

			checkResponse(response);
			
			HttpEntity entity = response.getEntity();
			
			// Taken from the first response; replaced below if the image retry produces a new
			// entity.
			InputStream body = entity.getContent();
			
			// A successful JSON response may still describe an error, so inspect it for one.
            if (parameters != null)
            {
	            // Check to see if the response was an image or plain text for which no service token exists
				if (parameters.containsKey("f")
						&& parameters.get("f").equals("image"))
				{
					if (entity.getContentType() != null
							&& !entity.getContentType().getValue().equals("")
							&& !entity.getContentType().getValue()
									.startsWith("image"))
					{
						String rootUrl = findRootUrl(urlStr);

						// If we have a token service, do a retry with an explicit request first
						// otherwise signal that we got text when we expected an image
						if (tokenServiceUrlsByUrl != null
								&& tokenServiceUrlsByUrl.get(rootUrl) != null)
						{
							tryOnceRequest.abort();
							tryOnceRequest = null;
						} else
						{
							throw new EsriServiceException(
									"Requested an image but received content type text. Either the token "
											+ "used to access this server has expired or the "
											+ "parameters of this request are invalid.");
						}
						if (Thread.currentThread().isInterrupted())
							throw new InterruptedIOException();
						generateToken(rootUrl, credentialsByUrl.get(rootUrl));
						parameters.put("token", tokensByUrl.get(rootUrl));
						params = new ArrayList<NameValuePair>();

						if (appendParamsWithinLimit(urlStr, parameters, params))
						{
							retryRequest = buildPostRequest(urlStr, params);
						} else
						{
							retryRequest = buildGetRequest(urlStr, params);
						}
						response = httpClient.execute(retryRequest);
						checkResponse(response);
						entity = response.getEntity();

						if (!parameters.containsKey("f")
								|| !parameters.get("f").equals("image")
								|| entity.getContentType() != null
								&& !(entity.getContentType().getValue()
										.equals(""))
								&& !entity.getContentType().getValue()
										.startsWith("image"))
						{
							throw new EsriServiceException(
									"Requested an image but received content type text. Either the token "
											+ "used to access this server has expired or the "
											+ "parameters of this request are invalid.");
						}

						body = entity.getContent();
					}

				}
            	// JSON error inspection applies only to f=json responses with a text content type;
            	// other content types return the unread stream.
            	if (parameters.containsKey("f")
            			&& parameters.get("f").equals("json"))
            	{
            		if (entity.getContentType() == null || 
            				!entity.getContentType().getValue().startsWith("text"))
						return body;
            		
            		
            		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            		int nRead;
            		// Reads one byte at a time until end of stream, so the whole body is held in
            		// memory.
            		while ((nRead = body.read()) != -1)
            		{
            			buffer.write(nRead);
            		}
            		buffer.flush();

            		byte[] response_bytes = buffer.toByteArray();
            		// Decoded with the platform default charset for the error check; the caller
            		// still receives the raw bytes.
            		String response_text = new String(response_bytes);
            		// The network stream is spent, so the caller gets an in-memory copy of the
            		// same bytes.
            		body = new ByteArrayInputStream(response_bytes);
            		
			        try
			        {
				        JsonParser parser = JsonServiceClient.jsonFactory.createJsonParser(new ByteArrayInputStream(response_bytes));
				        parser.nextToken();
				        EsriSecurityException[] securityExceptionHolder = new EsriSecurityException[1];
				        // A true result means the error warrants another attempt. The holder lets
				        // checkErrorResponse hand back a security exception without throwing it.
				        if (checkErrorResponse(response_text, parser, urlStr, securityExceptionHolder, retryCount))
				        {
				        	// The current request is aborted before recursing so that a new
				        	// request is built with whatever token is cached by then.
				        	tryOnceRequest.abort();
				        	return openStreamWithRetry(urlStr, parameters, retryCount + 1);
				        }

				        if (securityExceptionHolder[0] != null)
					       throw securityExceptionHolder[0];
			        }
			        catch (JsonParseException ignore)
			        {
						// Not valid JSON: hand back the buffered body as is
			        }
            	}
            }

            // Returns the buffered copy for inspected JSON, the retried stream after an image
            // retry, or the original stream otherwise.
            return body;

		} catch (Exception e)
		{
			// Aborting here releases any connection held by either request before the exception is
			// rethrown or converted.
			if (tryOnceRequest != null)
				tryOnceRequest.abort();
			if (retryRequest != null)
				retryRequest.abort();

			if (e instanceof HttpResponseException)
			{
				if (e.getMessage().contains(
						"Unauthorized"))
					throw new EsriSecurityException(
							-10001,
							"Invalid or missing user credentials", e);
				else
					throw e;
			}
			else if (e instanceof EsriServiceException)
			{
				if (e.getMessage().trim().contains("Unauthorized") || ((EsriServiceException) e).getCode() == HttpStatus.SC_UNAUTHORIZED)
				{
					throw new EsriSecurityException(
							-10001,
							"Invalid or missing user credentials", e);
				}
				else
					throw e;					
			}
			else
				throw e;
		}
	}
	
}
