package com.esri.core.internal.http.auth;

import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Adds custom authentication methods on top of the standard HTTP client
 * methods.
 */
public abstract class AuthenticatedHttpBase implements Serializable {
	/** The serial version UID. */
	private static final long serialVersionUID = 1L;

	/** The character encoding used for all HTTP messages. */
	public static final String CHARSET = "UTF-8";

	/** The user agent. */
	public static final String USER_AGENT = "ArcGIS.Android.EA";

	/** Size of the buffer used for reading and writing to sockets. */
	public static final int SOCKET_BUFFER_SIZE = 8192;

	/** The time to wait for a connection from the connection manager. */
	public static final int CONNECTION_TIMEOUT = 1200000;

	/** The time to wait for a response before closing the socket. */
	public static final int SO_TIMEOUT = 1200000;	

	/** The credentials by URL. */
    static HashMap<String, UserCredentials> credentialsByUrl = null;

	/** The authentication tokens by URL. */
    static HashMap<String, String> tokensByUrl = null;

	/** The token service url by URL. */
    static HashMap<String, String> tokenServiceUrlsByUrl = null;

	/** The referer by url. */
	private static HashMap<String, String> refererByUrl = null;
	
	/** The root urls. */
	private static List<String> rootUrls = null;
	
	/** The client id. */
	private static String clientId = null;

	/**
	 * Default connection manager.
	 */
	protected static final ClientConnectionManager CONNECTION_MANAGER;

	/**
	 * Single, shared HTTP client.
	 */
	protected static final DefaultHttpClient HTTP_CLIENT;

	static {
		// One client and one connection pool serve every caller and thread. Both timeouts are
		// 1200000 ms, which is 20 minutes.
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, CHARSET);
		// With stale checking off, a pooled connection is not probed before reuse. A connection
		// the server has closed shows up as an I/O error on the request that reuses it.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);
		// Redirects are not followed here so that a 302 reaches checkResponse. There it becomes an
		// EsriServiceException carrying the target URL, which JsonServiceClient then requests
		// itself.
		HttpClientParams.setRedirecting(params, false);
		HttpProtocolParams.setUserAgent(params, USER_AGENT);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// A thread-safe manager is required because HTTP_CLIENT is static and shared by all
		// threads.
		CONNECTION_MANAGER = new ThreadSafeClientConnManager(params, registry);

		HTTP_CLIENT = new DefaultHttpClient(CONNECTION_MANAGER, params);
		HTTP_CLIENT.addRequestInterceptor(new AcceptEncodingInterceptor());
		HTTP_CLIENT.addResponseInterceptor(new GzipResponseInterceptor());
	}

	/**
	 * Builds the GET request.
	 * 
	 * @param serviceUrl
	 *            the service URL.
	 * @param params
	 *            the HTTP parameters.
	 * @return the HTTP request.
	 */
	public static HttpGet buildGetRequest(String serviceUrl,
			List<NameValuePair> params) {
		String serviceUrlString = serviceUrl
				+ (params.isEmpty() ? "" : "?"
						+ URLEncodedUtils.format(params, CHARSET));
		HttpGet get = new HttpGet(serviceUrlString);
		// The Referer comes from the stored credentials and is null when no stored root URL
		// matches.
		String referer = getReferer(serviceUrl);
		if(referer != null)
			get.addHeader("Referer", referer);
		return get;
	}

	/**
	 * Builds the POST request.
	 * 
	 * @param serviceUrl
	 *            the service URL.
	 * @param params
	 *            the HTTP parameters.
	 * @return the HTTP request.
	 */
	public static HttpPost buildPostRequest(String serviceUrl,
			List<NameValuePair> params) throws Exception {
		HttpPost post = new HttpPost(serviceUrl);
		// The parameters travel form-encoded in the body, so the URL length limit does not apply
		// to POST.
		post.setEntity(new UrlEncodedFormEntity(params, CHARSET));
		String referer = getReferer(serviceUrl);
		if(referer != null)
			post.addHeader("Referer", referer);
		return post;
	}
	
	/**
	 * Appends the params with a non-empty key and value to the list and
	 * returns true if the resulting url length stays within the limit.
	 * @param url the base url
	 * @param params the params to append
	 * @param paramsList receives the appended params
	 * @return true if the url length stays within the limit
	 * @throws Exception
	 */
	public static final boolean appendParamsWithinLimit(String url, 
			Map<String, String> params, List<NameValuePair> paramsList) throws Exception
	{
		// A null or empty map returns true and leaves paramsList untouched.
		boolean withinLimit = true;
		if (params != null && !params.isEmpty()) {
			int totalSize = url.length();
			Iterator<Entry<String,String>> paramIter = params.entrySet().iterator();
	    	while(paramIter.hasNext())
	    	{
	    		Map.Entry<String, String> nextPair = paramIter.next();
	    		String nextKey = nextPair.getKey();
	    		String nextValue = nextPair.getValue();
	    		// Pairs with a null or empty key or value are dropped and add nothing to the size.
	    		if (!isNullOrEmpty(nextKey) && !isNullOrEmpty(nextValue)) {
		    		// key and value plus the '=' and '&' separators
		    		totalSize += nextKey.length() + nextValue.length() + 2;
		    		// Pairs are appended even once the limit is passed. Callers then send the same
		    		// list by POST instead of GET.
		    		paramsList.add(new BasicNameValuePair(nextKey, nextValue));
	    		}
	    	}

			// The estimate uses unencoded lengths, so escaped characters make the real URL longer.
			// For example, a 30-character URL plus f=json gives 30 + 1 + 4 + 2 = 37, and only
			// sizes below 2000 count as within the limit.
			withinLimit = totalSize < 2000;
		}
		return (withinLimit);
		
	}
	
	/**
	 * Checks if string is null or empty
	 * @param str the string to check
	 * @return true if the string is null or empty
	 */
	private static final boolean isNullOrEmpty(String str)
	{
		return str == null || str.length()<=0; 
	}
	
	/**
	 * Register a TLS key store to establish a trusted relationship between
	 * this client and a server.
	 *
	 * @param ks
	 *            The key store to use
	 */
	public static void registerSslKeyStore(KeyStore ks) throws EsriSecurityException {
		try {
			SSLSocketFactory factory = new SSLSocketFactory(ks);		
			// Registering "https" replaces the existing https scheme in the shared registry. It
			// therefore changes every later https connection, for all callers.
			HTTP_CLIENT.getConnectionManager().getSchemeRegistry().register(new Scheme("https", factory, 443));
			
		} catch (Exception ex) {
			throw new EsriSecurityException(ex);
		}
	}

	/**
	 * Checks for an error in an HTTP response. If one is found, attempt to fix
	 * the problem unless we are out of options.
	 * 
	 * @param body
	 *            the text of the HTTP response body
	 * @param parser
	 *            a parser for the JSON-formatted message body
	 * @param serviceUrl
	 *            the service URL
	 * @param errorObj
	 *            receives the security error if it cannot be fixed
	 * @param depth
	 *            the number of attempts to fix the error
	 * @return true if a fix was attempted, and a new HTTP request should be
	 *         generated
	 * @throws Exception
	 *             the service error if it is not an authentication error
	 */
	static final boolean checkErrorResponse(final String body,
			final JsonParser parser, String serviceUrl,
			EsriSecurityException[] errorObj, int depth) throws Exception {
		boolean result = false;
		// Only the first 15 characters are searched, so an error is recognized only when "error"
		// is the first key, as in {"error":{...}}. A body of 14 characters or fewer never counts
		// as an error.
		if (body.length() > 14 && body.substring(0, 15).indexOf("\"error\"") >= 0) {
			// The callers have already advanced the parser to its first token before this call.
			EsriServiceException error = EsriServiceException.fromJson(parser);
			if (error.getMessage().trim().contains("Unauthorized access")	|| error.getCode() == 401 || error.getCode() == 499) {
				// A token is regenerated only on the first attempt and only when credentials are
				// stored for a matching root URL. Otherwise errorObj is filled and false is
				// returned, and the caller throws it.
				if (credentialsByUrl == null || findRootUrl(serviceUrl) == null || depth != 1) {
					errorObj[0] = new EsriSecurityException(
							-10001,
							"Unauthorized access to a secure service - "
									+ serviceUrl);
				} else {
					// The root URL is the key under which credentials and tokens are stored, so
					// the retry's getToken finds the new token.
					serviceUrl = findRootUrl(serviceUrl);
					if (Thread.currentThread().isInterrupted())
						throw new InterruptedIOException();
					generateToken(serviceUrl,
							credentialsByUrl.get(serviceUrl));
					result = true;
				}
			} else if (error.getMessage().trim().contains("Invalid token")|| error.getCode() == 498) {
				String rootUrl = findRootUrl(serviceUrl);
				// A token service URL is recorded only for credentials that have a user name and
				// no token. Token-only credentials therefore end here with error -10002.
				if (tokenServiceUrlsByUrl != null
						&& tokenServiceUrlsByUrl
						.containsKey(rootUrl)	
						&& depth == 1) {
					if (Thread.currentThread().isInterrupted())
						throw new InterruptedException();
					generateToken(rootUrl,
							credentialsByUrl.get(rootUrl));
					
					result = true;
				} else {
					errorObj[0] = new EsriSecurityException(-10002,
							"Invalid token used to access a secure service - "	+ serviceUrl);
				}
			} else {
				// Errors that are not about authentication reach the caller unchanged.
				throw error;
			}
		}
		return result;
	}

	/**
	 * Checks the status of an HTTP response.
	 * 
	 * @param response
	 *            the HTTP response received from a Web server.
	 * @throws EsriServiceException
	 *             if the response status code is 400 or greater, if the
	 *             response has no body, or with the redirect URL as message
	 *             if the status code is 302.
	 */
	static final void checkResponse(final HttpResponse response) {
		StatusLine status = response.getStatusLine();
		// Any status of 400 or above, or a response with no body, fails with the status code and
		// reason phrase.
		if (status.getStatusCode() >= HttpStatus.SC_BAD_REQUEST || response.getEntity() == null) {
			throw new EsriServiceException(status.getStatusCode(), status
					.getReasonPhrase());
		} else if (status.getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
				String location = response.containsHeader("Location") ? response.getFirstHeader("Location").getValue() : status.getReasonPhrase();
				String redirectUrl = location.indexOf("?") < 0 ? location : location.substring(0,location.indexOf("?"));
			throw new EsriServiceException(status.getStatusCode(), redirectUrl);
		}
	}

	/**
	 * Updates the user credentials for a specific URL.
	 * 
	 * @param serviceUrl
	 *            the service URL.
	 * @param credentials
	 *            the user credentials.
	 */
	public static void storeCredentials(final String serviceUrl,
			final UserCredentials credentials) {
		if (credentials != null) {
			try {
				// The URL is parsed before anything is stored, so a malformed URL leaves all state
				// unchanged.
				URL url = new URL(serviceUrl);
				// All maps and clientId are created together. Other methods test only
				// credentialsByUrl for null before using the rest, so they must stay in step.
				if (credentialsByUrl == null) {
					credentialsByUrl = new HashMap<String, UserCredentials>();
					tokensByUrl = new HashMap<String, String>();
					tokenServiceUrlsByUrl = new HashMap<String, String>();
					refererByUrl = new HashMap<String, String>();
					rootUrls = new ArrayList<String>();
					clientId = UUID.randomUUID().toString();
				}

				credentialsByUrl.put(serviceUrl, credentials);
				// This is a list, so storing the same URL twice adds it twice. findRootUrl returns
				// the earliest match.
				rootUrls.add(serviceUrl);

				// set the token service URL
				if (credentials.getTokenServiceUrl() != null
						&& !credentials.getTokenServiceUrl().equals("")
						&& credentials.getToken() == null
						&& credentials.getUserName() != null) {
					// A token service is recorded only when a token must be generated, that is,
					// when there is a user name and no token.
					tokenServiceUrlsByUrl.put(serviceUrl, credentials
							.getTokenServiceUrl());
				}

				// set basic HTTP authentication info
				if (credentials.getUserName() != null
						&& credentials.getPassword() != null) {
					// When the URL names no port, the credentials apply to any port on the host.
					HTTP_CLIENT
							.getCredentialsProvider()
							.setCredentials(
									new AuthScope(url.getHost(), url.getPort() != -1 ? url
											.getPort() : AuthScope.ANY_PORT, AuthScope.ANY_REALM, AuthScope.ANY_SCHEME),
									new UsernamePasswordCredentials(credentials
											.getUserName(), credentials.getPassword()));
				}

				// set the user token
				else if (credentials.getToken() != null) {
					// Tokens and referers are stored only for credentials that lack a user name
					// and password pair.
					tokensByUrl.put(serviceUrl, credentials.getToken());
					refererByUrl.put(serviceUrl, credentials.getReferer());
				}
			}// ignore
			catch (MalformedURLException ignored) {
				;
			}
		}
	}

	/**
	 * Stores a user token and referer for a service URL.
	 * @param serviceUrl the service URL
	 * @param token the user token
	 * @param referrer the referer the token was generated for
	 */
	private static void storeUserToken(final String serviceUrl, final String token, final String referrer) {
		if (serviceUrl != null && !serviceUrl.equals("")) {
        	UserCredentials credentials = null;
        	try {
	   			// Nothing is stored unless both token and referrer are given. Failures are
	   			// printed, not thrown.
	   			if(token != null && referrer != null) {
	   				credentials = new UserCredentials();
	   				credentials.setUserToken(token, referrer);   						   				
	   	    	}
	
		   		if(credentials != null)
		   			storeCredentials(serviceUrl, credentials);
		   		
		   	} catch(Exception ex) {
   				System.err.println("Error setting security info credentials " + ex);
   			}
		}
	}
	
	/**
	 * Find the stored root URL that contains or is contained in the given
	 * service URL.
	 * @param serviceUrl the service URL
	 * @return the matching root URL, or null if there is none
	 */
	protected static String findRootUrl(final String serviceUrl)
	{
		String rootUrl = null;
		if(rootUrls != null)
		{
			Iterator<String> iter = rootUrls.iterator();
			while(iter.hasNext())
			{
				String nextUrl = iter.next();
				if(serviceUrl.contains(nextUrl) || nextUrl.contains(serviceUrl))
				{
					rootUrl = nextUrl;
					break;
				}
			}
		}
		return rootUrl;
	}

	/**
	 * Get stored token
	 * @param serviceUrl the service URL
	 * @return the stored token, or null if there is none
	 * @throws EsriSecurityException
	 */
	protected static String getToken(final String serviceUrl)
	throws EsriSecurityException 
	{
		String token = null;
		if(credentialsByUrl != null)
		{
			String rootUrl = findRootUrl(serviceUrl);
			if(rootUrl != null)
				token = tokensByUrl.get(rootUrl);
		}
		return (token);
	}
	
	/**
	 * Obtain referer used for gen. tokens
	 * @param serviceUrl the service URL
	 * @return the referer, or null if no credentials apply
	 */
	protected static String getReferer(final String serviceUrl) {
		String referer = null;
		if(credentialsByUrl != null)
		{
			String rootUrl = findRootUrl(serviceUrl);
			if(rootUrl != null)
			{
				// URLs without a stored referer use clientId. generateToken sends the same id as
				// "ref." + clientId, so the Referer header stays consistent with the token
				// request.
				if(refererByUrl.containsKey(rootUrl))
					referer = refererByUrl.get(rootUrl);
				else
					referer = clientId;
			}
		}
		return (referer);
	}
	
	
	/**
	 * Generates a user authentication token.
	 * 
	 * @param serviceUrl
	 *            the service URL.
	 * @param credentials
	 *            the user credentials.
	 * @return the authentication token string.
	 * @throws EsriSecurityException
	 *             if no token service can be reached or the credentials are
	 *             rejected.
	 */
		
	protected static String generateToken(final String serviceUrl,
			final UserCredentials credentials) throws EsriSecurityException {
		
		URL url = null;
		String responseBody  = null;
		String tokenUrl  = null;

		try {
			
			// use any token service URL provided by the user
			if (credentials.getTokenServiceUrl() != null) {
				url = new URL(credentials.getTokenServiceUrl());
			}	

			// use token service URL found previously
			if (url == null && tokenServiceUrlsByUrl.get(serviceUrl) != null) {
				url = new URL(tokenServiceUrlsByUrl.get(serviceUrl));
			}

			// discover URL of token service
			if (url == null) {
				String infoUrl = serviceUrl.substring(0, serviceUrl
						.lastIndexOf("rest/") + 5) + "info";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				Map<String, String> qparams = new  HashMap<String, String>();
				qparams.put("f", "json");
				// The result is ignored; this request is always sent as GET.
				appendParamsWithinLimit(serviceUrl, qparams, params);
				try {
					responseBody = HTTP_CLIENT.execute(buildGetRequest(infoUrl,
							params), new BasicResponseHandler());
				} catch (Exception e) {
					// A failed info request leaves responseBody null, which selects the "tokens"
					// fallback below.
					System.err.println("Server does not support the info operation " + infoUrl);
				}
				
				if (responseBody != null && (responseBody.length() <= 14
						|| responseBody.substring(0, 15).indexOf("\"error\"") < 0)) {
						JsonParser responseParser = null;
						tokenUrl = null;
					    try {
					    	// Only the top-level authInfo.tokenServicesUrl is read. All other
					    	// values are skipped whole with skipChildren.
					    	responseParser =  JsonServiceClient.jsonFactory.createJsonParser(responseBody);
					    	responseParser.nextToken();
					    	if(responseParser.getCurrentToken() == JsonToken.START_OBJECT){
					    			while (responseParser.nextToken() != JsonToken.END_OBJECT) {
					    				String fieldname = responseParser.getCurrentName();
					    				responseParser.nextToken();
					    				if (fieldname.equals("authInfo")) {
					    					if(responseParser.getCurrentToken() == JsonToken.START_OBJECT){
												while (responseParser.nextToken() != JsonToken.END_OBJECT) {
							    					fieldname = responseParser.getCurrentName();
							        				responseParser.nextToken();
							        				   if( fieldname.equals("tokenServicesUrl")){
							  							tokenUrl = responseParser.getText();
							 						     } else {
							        				    responseParser.skipChildren();
							        				   }
												}
											}
								        } else {
					    					responseParser.skipChildren();
					    			       }
					    		}
							}
					    }catch (JsonParseException jpe){//if its not json data from info then there is no tokenServicesUrl
							tokenUrl = serviceUrl.substring(0, serviceUrl
									.lastIndexOf("rest/"));
							tokenUrl += "tokens";
					    }
				} else {
				   tokenUrl = serviceUrl
					  .substring(0, serviceUrl.lastIndexOf("rest/"));
				   tokenUrl += "tokens";
				}
				url = new URL(tokenUrl);
				// The discovered URL is cached under serviceUrl so later calls skip discovery.
				tokenServiceUrlsByUrl.put(serviceUrl, url.toExternalForm());
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Map<String, String> qparams = new  HashMap<String, String>();
			qparams.put("username", credentials
					.getUserName());
			qparams.put("password", credentials
					.getPassword());
			qparams.put("clientid", "ref." + clientId);
			qparams.put("request", "gettoken");
			appendParamsWithinLimit(url.toExternalForm(), qparams, params);
			try{
				responseBody = null;
				// tokenUrl is non-null only when the URL was discovered in this call. URLs the
				// user gave or that were cached earlier are used as they are.
				if(tokenUrl != null && !tokenUrl.startsWith("https"))
				{
					URL httpsUrl = null;
					//ask the discovered token URL over https first; the password goes over http only if that fails
					httpsUrl = new URL(tokenUrl.replace("http", "https"));
					
					try {
						responseBody = HTTP_CLIENT.execute(buildPostRequest(httpsUrl
								.toExternalForm(), params), new BasicResponseHandler());
						
						// update token url
						tokenServiceUrlsByUrl.put(serviceUrl, httpsUrl.toExternalForm());
					} catch (IOException ignored) {
						;
					}
				}
				if (responseBody == null)
					responseBody = HTTP_CLIENT.execute(buildPostRequest(url
							.toExternalForm(), params), new BasicResponseHandler());
			} catch (HttpResponseException e) {
				if (tokenUrl != null)
					throw new EsriSecurityException(
							-10001, "Error while generating a token from " + url, e);
				else if (e.getStatusCode() == HttpStatus.SC_NOT_FOUND)
					throw new EsriSecurityException(
							-10003,
							"Could not find a token service running on " + url);
				else
					throw new EsriSecurityException(
							-10001, "Error while generating a token from " + url, e);
			}
					

			// The token service returns the token as plain text. A reply containing a space is
			// taken as an error message.
			String userToken = responseBody.trim();
			
			if (userToken.contains(" ")) {
				throw new EsriSecurityException(
						-10001, userToken);
			}
			
			// The token is stored under serviceUrl, which checkErrorResponse passes as the root
			// URL, so getToken finds it.
			tokensByUrl.put(serviceUrl, userToken);
			
			return userToken;
		} catch (Exception e) {
			// Errors are mapped as follows: security errors pass through, SSL failures become
			// -10004, refused connections become -10003, and everything else becomes -10001.
			if (e instanceof EsriSecurityException)
				throw (EsriSecurityException) e;
			if (e instanceof SSLException){
				throw new EsriSecurityException(-10004, "Untrusted server certificate from "
				+ url, e);
			}
			
			if (e instanceof HttpHostConnectException) {
				throw new EsriSecurityException(
						-10003,
						"Could not find a token service running on "
								+ url);
			}
			throw new EsriSecurityException(
					-10001,
					"Error while generating a token", e);
		}		
	}	
	
	/**
	 * HTTP response entity with GZIP decompression.
	 */
	static final class GzipEntity extends HttpEntityWrapper {
		/**
		 * Creates a new instance of the response entity.
		 * 
		 * @param entity
		 *            the HTTP entity from the response.
		 */
		public GzipEntity(final HttpEntity entity) {
			super(entity);
		}

		/**
		 * Gets the response content.
		 * 
		 * @return the input stream that reads the response body.
		 */
		@Override
		public final InputStream getContent() throws IOException,
				IllegalStateException {
			// Each call wraps the underlying content in a new decompressing stream.
			return new GZIPInputStream(wrappedEntity.getContent());
		}

		/**
		 * Writes the decompressed response.
		 */
		@Override
		public final void writeTo(OutputStream out) throws IOException {
			InputStream in = getContent();
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; )
					out.write(buffer, 0, n);
			} finally {
				// The stream is closed even when reading or writing fails.
				in.close();
			}
		}

		/**
		 * Gets the length of the decompressed response.
		 * 
		 * @return -1, since the decompressed length is unknown.
		 */
		@Override
		public final long getContentLength() {
			// Because this returns -1, getJsonWithRedirect streams gzip responses instead of
			// reading them into text.
			return -1;
		}
	}
}
