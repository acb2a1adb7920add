package com.esri.core.io;

/**
 * A failure to reach a secured service: missing or rejected credentials, no token service,
 * or an untrusted certificate.
 */
public class EsriSecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public EsriSecurityException(Throwable cause) {
		// Code 0 means no code. The message is the cause's toString, or "null" for a null cause.
		this(0, String.valueOf(cause), cause);
	}

	public EsriSecurityException(int code, String message) {
		this(code, message, null);
	}

	public EsriSecurityException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
