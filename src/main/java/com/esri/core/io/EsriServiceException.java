/*
 * Unchecked exception carrying a service error code. Its static parser walks an error body and
 * builds one from the body's code, message and detail lines.
 */
package com.esri.core.io;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * An error reported by a service, with the code the service gave (0 if none).
 */
public class EsriServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	public EsriServiceException(String message) {
		this(0, message);
	}

	public EsriServiceException(int code, String message) {
		// A null message becomes empty, so getMessage of these never returns null.
		super(message == null ? "" : message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Reads an {"error":{"code":..,"message":..,"details":[..]}} body, the parser on its
	 * START_OBJECT. Details are appended to the message.
	 */
	public static EsriServiceException fromJson(JsonParser parser) throws Exception {
		int code = 0;
		StringBuilder message = new StringBuilder();
		if (parser.getCurrentToken() != JsonToken.START_OBJECT)
			return new EsriServiceException("This response cannot be parsed.");
		while (parser.nextToken() == JsonToken.FIELD_NAME) {
			String name = parser.getCurrentName();
			parser.nextToken();
			// Any top-level field other than an error object is skipped whole, so a body without
			// one yields code 0 and an empty message.
			if (!"error".equals(name) || parser.getCurrentToken() != JsonToken.START_OBJECT) {
				parser.skipChildren();
				continue;
			}
			while (parser.nextToken() == JsonToken.FIELD_NAME) {
				String field = parser.getCurrentName();
				parser.nextToken();
				if ("code".equals(field))
					code = parser.getValueAsInt();
				else if ("message".equals(field))
					message.insert(0, parser.getText());
				else if ("details".equals(field) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
					// Each array element's text is appended after a space: message "Failed" with
					// details ["a","b"] gives "Failed a b" after the trim.
					while (parser.nextToken() != JsonToken.END_ARRAY)
						message.append(' ').append(parser.getText());
				} else
					parser.skipChildren();
			}
		}
		return new EsriServiceException(code, message.toString().trim());
	}
}
