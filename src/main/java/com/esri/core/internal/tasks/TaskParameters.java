package com.esri.core.internal.tasks;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The URL and request parameters of a task. Subclasses override the form of the parameter
 * map their task reads; each form falls back to the next, down to {"f":"json"}.
 */
public abstract class TaskParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Each getter delegates to the next, so overriding any one changes what every getter above it
	 * returns.
	 */
	public Map<String, String> getParams() throws Exception {
		return getParameters();
	}

	public Map<String, String> getParameters() throws Exception {
		return getQueryParams();
	}

	public Map<String, String> getQueryParams() throws Exception {
		return generateRequestParams();
	}

	/**
	 * A new map on each call, so callers may add to it. Insertion order keeps "f" first.
	 */
	public Map<String, String> generateRequestParams() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("f", "json");
		return params;
	}

	/**
	 * Same chain as the getters: overriding isPostRequest sets both.
	 */
	public boolean isPost() {
		return isPostRequest();
	}

	public boolean isPostRequest() {
		return false;
	}

	/**
	 * Checks the parameters before a request is sent; throws when they cannot make one.
	 */
	public boolean validate() {
		// Base parameters always pass.
		return true;
	}
}
