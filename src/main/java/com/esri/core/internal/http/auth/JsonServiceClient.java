package com.esri.core.internal.http.auth;

import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;

/**
 * Communicates with and processes responses from Web services that support JSON.
 */
public final class JsonServiceClient extends AuthenticatedHttpBase {
	/** The serial version UID. */
	private static final long serialVersionUID = 1L;
	/** The factory used to create JSON parsers. */
	static final JsonFactory jsonFactory = new JsonFactory();

	/**
	 * Reads a response message from the Web server.
	 * 
	 * @param serviceUrl
	 *            the URL of the Web service.
	 * @param params
	 *            the request parameters.
	 * @return a parser for the message output, which may be null.
	 */
	public static final JsonParser getJson(String serviceUrl,
			Map<String, String> params) throws Exception {
		// Depth 1 allows a single token repair followed by one retry.
		return getJsonWithRetry(serviceUrl, params, 1);
	}
	/**
	 * Reads a response message from the Web server.
	 * 
	 * @param serviceUrl
	 *            the URL of the Web service.
	 * @param params
	 *            the request parameters.
	 * @return a parser for the message output, which may be null.
	 */
	public static final JsonParser getJsonWithRedirect(String serviceUrl,
			Map<String, String> params) throws Exception {
		JsonParser json = null;
		
		try {	
 			List<NameValuePair> pairArray = new ArrayList<NameValuePair>();
 			
 			// The token is written into the caller's map, and ensureJsonFormat adds "f" to it as
 			// well. On a retry the stale token is overwritten.
 			String token = getToken(serviceUrl);
 			if(token != null) {
 				if(params == null) {
 					params = new HashMap<String, String>();
 				}
 				
 				params.put("token", token);
 				 				
 			}
 			
 			HttpUriRequest request = null;
			// The request is sent as GET while the estimated URL stays under 2000 characters, and
			// as POST with the same pairs otherwise.
			if(appendParamsWithinLimit(serviceUrl, ensureJsonFormat(params), 
					pairArray))
				request = buildGetRequest(serviceUrl, pairArray);
			else
				request = buildPostRequest(serviceUrl, pairArray);
			HttpResponse response = HTTP_CLIENT.execute(request);
			checkResponse(response);
			
			// a body of known length is read whole first, so the parser and the error check both see all of it
			String responseText = response.getEntity().getContentLength() > 0 ? EntityUtils.toString(response.getEntity(), CHARSET) : null;
			json = responseText != null ? jsonFactory.createJsonParser(responseText)
					: jsonFactory.createJsonParser(new InputStreamReader(response.getEntity().getContent(), CHARSET));
			json.nextToken();
			
			// Only a body read whole as text is checked for errors. Streamed bodies, such as gzip
			// responses with unknown length, are returned unchecked.
			if(responseText != null) {
				
				//if the response body portrays an error message then the error is passed back using the exception securityError
				EsriSecurityException[] securityError= new EsriSecurityException[1];
				// Depth is always 1 here, so every fixable authentication error triggers a new
				// token and a new request.
				if (checkErrorResponse(responseText, json, serviceUrl,  securityError, 1)) {
   							//if the body indicates an error we need to re-do the request
					json = getJsonWithRedirect(serviceUrl, params);
				}
				else if (securityError[0] != null) { //user needs to know that we cant recover from this error
					throw (securityError[0]);
				}
			}
		
		} catch (SSLException e) {
			throw new EsriSecurityException(
					-10004,
					"Untrusted server certificate from " + serviceUrl, e);
		} catch (HttpResponseException e) {
			// The Unauthorized case is recognized only by the exception's message text.
			if (e.getMessage().contains("Unauthorized")) {
				throw new EsriSecurityException(
						-10001,
						"Invalid or missing user credentials", e);
			} else
				throw (e);
		} catch(EsriServiceException ese) {
			// A 401 status, or "Unauthorized" in the message, becomes security error -10001.
			if(ese.getCode() == HttpStatus.SC_UNAUTHORIZED || ese.getMessage().trim().contains("Unauthorized"))
				throw new EsriSecurityException(
						-10001,
						"Invalid or missing user credentials", ese);
			else if (ese.getCode() == HttpStatus.SC_MOVED_TEMPORARILY) { //try the stream again
		 		 // The message holds the redirect URL without its query. Only the token and f=json
		 		 // are sent there, not the original parameters.
		 		 json = getJsonWithRedirect(ese.getMessage(), null);
			}
			else
				throw (ese);
		} 

		return json;
	}	
	
	/**
	 * Reads a response message from the Web server.
	 * 
	 * @param serviceUrl
	 *            the URL of the Web service.
	 * @param params
	 *            the request parameters.
	 * @return a parser for the message output, which may be null.
	 */
	// note: depth is increased for each level of server call
	private static final JsonParser getJsonWithRetry(String serviceUrl,
			Map<String, String> params, int depth) throws Exception {
		JsonParser json = null;
		try {
			// execute HTTP request against Web service
	 			List<NameValuePair> pairArray = new ArrayList<NameValuePair>();
 			
 			String token = getToken(serviceUrl);
 			if(token != null) {
 				if(params == null) {
 					params = new HashMap<String, String>();
 				}
 				
 				params.put("token", token);
 				 				
 			}
 			
 			HttpUriRequest request = null;
			if(appendParamsWithinLimit(serviceUrl, ensureJsonFormat(params), 
					pairArray))
				request = buildGetRequest(serviceUrl, pairArray);
			else
				request = buildPostRequest(serviceUrl, pairArray);
		
 			// checkResponse runs before the body is read, so 4xx and 302 responses become
 			// EsriServiceException instead of the default handler's error.
 			final String responseText = HTTP_CLIENT.execute(request,
					new BasicResponseHandler() {
						@Override
						public final String handleResponse(
								final HttpResponse response) throws IOException,
								HttpResponseException {
							checkResponse(response);
							return EntityUtils.toString(response
									.getEntity(), CHARSET);
						}
					});
			
			// the HTTP status code can be 200 = ok but the payload can still
			// indicate an error
			json = jsonFactory.createJsonParser(responseText);		
			json.nextToken();
			
			//if the response body portrays an error message then the error is passed back using the exception securityError
			EsriSecurityException[] securityError= new EsriSecurityException[1];
			// The depth grows with each retry, and checkErrorResponse repairs only at depth 1, so
			// there is at most one retry.
			if (checkErrorResponse(responseText, json, serviceUrl,  securityError, depth)) { 
						//if the body indicates an error we need to re-do the request
						//we only attempt once to correct the problem!
				json = getJsonWithRetry(serviceUrl, params, depth + 1);
			}
			else if (securityError[0] != null) { //user needs to know that we cant recover from this error
				throw (securityError[0]);
			}

		} catch (SSLException e) {
			throw new EsriSecurityException(
					-10004,
					"Untrusted server certificate from " + serviceUrl, e);
		} catch (HttpResponseException e) {
			if (e.getMessage().contains("Unauthorized")) {
				throw new EsriSecurityException(
						-10001,
						"Invalid or missing user credentials", e);
			} else
				throw (e);
		} catch(EsriServiceException ese) {
			if(ese.getCode() == HttpStatus.SC_UNAUTHORIZED || ese.getMessage().trim().contains("Unauthorized"))
				throw new EsriSecurityException(
						-10001,
						"Invalid or missing user credentials", ese);
			else if (ese.getCode() == HttpStatus.SC_MOVED_TEMPORARILY) { //try the stream again
		 		 // A redirect starts again at depth 1 with no parameters besides the token and
		 		 // f=json.
		 		 json = getJsonWithRetry(ese.getMessage(), null, 1);
			}
			else
				throw (ese);
		} 

		return json;
	}	

	/**
	 * Sends a file to the Web server.
	 * 
	 * @param serviceUrl
	 *            the URL of the Web service.
	 * @param file
	 *            the file to transfer to the Web server.
	 * @param contentType
	 *            the contentType of the file
	 * @return a parser for the message output, which may be null.
	 */
	public static final JsonParser postFile(String serviceUrl, 
			final File file, final String contentType)
			throws Exception {
		return postFileWithRetry(serviceUrl, file, contentType, 1);
	}	
	
	/**
	 * Sends a file to the Web server.
	 * 
	 * @param serviceUrl
	 *            the URL of the Web service.
	 * @param file
	 *            the file to transfer to the Web server.
	 * @return a parser for the message output, which may be null.
	 */
	private static JsonParser postFileWithRetry(String serviceUrl, 
			final File file, final String contentType, final int depth) throws Exception {
		JsonParser json = null;
		try {
			// Read token if needed & set on end of url since entity post 
			String token = getToken(serviceUrl);
			if(token != null) {
				// The token is appended with "&", which assumes the URL already has a query. Any
				// earlier "&token=" and everything after it is cut first. For example,
				// "...?f=json&token=old" becomes "...?f=json&token=new".
				if(serviceUrl.contains("&token="))
					serviceUrl = serviceUrl.substring(0, serviceUrl.indexOf("&token="));
				serviceUrl += "&token=" + token;
			}
			
			// Make post
			HttpPost post = new HttpPost(serviceUrl);
			// The lookup uses the token-bearing URL. Substring matching still finds the root
			// because the root is contained in it.
			String referer = getReferer(serviceUrl);
			// Add referer header
			if(referer != null)
				post.addHeader("Referer", referer);
			post.setEntity(new FileUploadEntity(file, contentType));
			final String responseText = HTTP_CLIENT.execute(post,
					new BasicResponseHandler() {
						@Override
						public final String handleResponse(
								final HttpResponse response) throws IOException,
								HttpResponseException {
							checkResponse(response);
							return EntityUtils.toString(response
									.getEntity(), CHARSET);
						}
					});
			
			// the HTTP status code can be 200 = ok but the payload can still
			// indicate an error
			json = jsonFactory.createJsonParser(responseText);		
			json.nextToken();
			
			//if the response body portrays an error message then the error is passed back using the exception securityError
			EsriSecurityException[] securityError= new EsriSecurityException[1];
			// The retry receives the URL with the old token appended. The cut above replaces that
			// token.
			if (checkErrorResponse(responseText, json, serviceUrl,  securityError, depth)) { 
				//if the body indicates an error we need to re-do the request
				json = postFileWithRetry(serviceUrl, file, contentType, depth + 1);
			}
			else if (securityError[0] != null) { //user needs to know that we cant recover from this error
				throw (securityError[0]);
			}
			return json;
		} catch (SSLException e) {
			throw new EsriSecurityException(
					-10004,
					"Untrusted server certificate from " + serviceUrl, e);
		} catch (HttpResponseException e) {
			if (e.getMessage().contains("Unauthorized")) {
				throw new EsriSecurityException(
						-10001,
						"Invalid or missing user credentials", e);
			} else
				throw (e);
		} catch(EsriServiceException ese) {
			if(ese.getCode() == HttpStatus.SC_UNAUTHORIZED || ese.getMessage().trim().contains("Unauthorized"))
				throw new EsriSecurityException(
						-10001,
						"Invalid or missing user credentials", ese);
			else
				throw (ese);
		} 
	}	
	
	/**
	 * Reads a response message from the Web server.
	 * 
	 * @param serviceUrl
	 *            the URL of the Web service.
	 * @param params
	 *            the request parameters.
	 * @return a parser for the message output, which may be null.
	 */
	public static final JsonParser postJson(String serviceUrl,
			Map<String, String> params) throws Exception {
		return postJsonWithRetry(serviceUrl, params, 1);
	}

	/**
	 * Reads a response message from the Web server.
	 * 
	 * @param serviceUrl
	 *            the URL of the Web service.
	 * @param params
	 *            the request parameters.
	 * @return a parser for the message output, which may be null.
	 */
	private static final JsonParser postJsonWithRetry(String serviceUrl,
			Map<String, String> params, int depth) throws Exception {
		JsonParser json = null;

		try {
			List<NameValuePair> pairArray = new ArrayList<NameValuePair>();
 			
 			String token = getToken(serviceUrl);
 			if(token != null) {
 				if(params == null) {
 					params = new HashMap<String, String>();
 				}
 				
 				params.put("token", token);
 			}
 			
 			// The result is ignored because this method always posts.
 			appendParamsWithinLimit(serviceUrl, ensureJsonFormat(params), 
					pairArray);
 			
 			HttpUriRequest request = 
 				buildPostRequest(serviceUrl, pairArray);
		
			// get JSON output in post back mode
 			final String responseText = HTTP_CLIENT.execute(request,
					new BasicResponseHandler() {
						@Override
						public final String handleResponse(
								final HttpResponse response) throws IOException,
								HttpResponseException {
							checkResponse(response);
							return EntityUtils.toString(response
									.getEntity(), CHARSET);
						}
					});
			
			json = jsonFactory.createJsonParser(responseText);		
			json.nextToken();
			
			//if the response body portrays an error message then the error is passed back using the exception securityError
			EsriSecurityException[] securityError= new EsriSecurityException[1];
			if (checkErrorResponse(responseText, json, serviceUrl,  securityError, depth)) { 
						//if the body indicates an error we need to re-do the request
				json = postJsonWithRetry(serviceUrl, params, depth + 1);
			}
			else if (securityError[0] != null) { //user needs to know that we cant recover from this error
				throw (securityError[0]);
			}
			return json;
		} catch (HttpResponseException e) {
			if (e.getMessage().contains("Unauthorized")) {
				throw new EsriSecurityException(
						-10001,
						"Invalid or missing user credentials", e);
			} else
				throw (e); 
		} catch(EsriServiceException ese) {
			if(ese.getCode() == HttpStatus.SC_UNAUTHORIZED || ese.getMessage().trim().contains("Unauthorized"))
				throw new EsriSecurityException(
						-10001,
						"Invalid or missing user credentials", ese);
			else
				throw (ese);
		} 
	}

	/**
	 * Gets the JSON factory.
	 * 
	 * @return the JSON factory.
	 */
	private static JsonFactory getJsonFactory() {
		return jsonFactory;
	}

	private static final Map<String, String> ensureJsonFormat(Map<String, String> params){
	 // This adds f=json only when "f" is absent, so a value the caller supplied is kept. The
	 // caller's map is modified.
	 if(params == null)
		 params = new  HashMap<String, String>();
	 if(!params.containsKey("f"))
		 params.put("f", "json");
	return params;
	}
}
