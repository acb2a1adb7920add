package com.esri.core.io;

import java.io.Serializable;

/**
 * Credentials for a secured service: a user name and password, or a token with the referer
 * it was generated for.
 */
public class UserCredentials implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;
	private String password;
	private String token;
	private String referer;
	private String tokenServiceUrl;

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getToken() {
		return token;
	}

	public String getReferer() {
		return referer;
	}

	public String getTokenServiceUrl() {
		return tokenServiceUrl;
	}

	/**
	 * Setting an account leaves any token in place, and setting a token leaves the account, so
	 * both may be held at once.
	 */
	public void setUserAccount(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public void setTokenServiceUrl(String tokenServiceUrl) {
		this.tokenServiceUrl = tokenServiceUrl;
	}

	/**
	 * The referer is kept with the token, since the token was generated for it.
	 */
	public void setUserToken(String token, String referer) {
		this.token = token;
		this.referer = referer;
	}
}
