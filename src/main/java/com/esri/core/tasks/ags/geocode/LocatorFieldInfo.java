package com.esri.core.tasks.ags.geocode;

import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A LocatorFieldInfo provides information for address fields and searching
 * fields in a Locator service.
 * <p>
 * {@link #getName()} retrieves the field name. {@link #getAlias()} retrieves
 * the alias field name. {@link #isRequired()} checks whether the field is
 * required or not. Returns false if the field is not required, and true if it
 * is required. {@link #getType()} retrieves the type field name.
 * </p>
 */

public class LocatorFieldInfo {

	private String name;
	private String alias;
	private boolean required;
	private String type;

	public LocatorFieldInfo() {
	}

	/**
	 * Gets the name of the field.
	 * 
	 * @return the name of the field.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the alias field name.
	 * 
	 * @return alias field name.
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * Checks whether the field is required or not.
	 * 
	 * @return true if the field is required, false otherwise.
	 */
	public boolean isRequired() {
		return required;
	}

	/**
	 * Gets the type field name
	 * 
	 * @return the value of type field.
	 */
	public String getType() {
		return type;
	}

	/**
	 * <pre>
	 * {
	        "name" : "Street",
	        "alias" : "Street",
	        "required" : false,
	        "type" : "esriFieldTypeString"
	      }
	 * </pre>
	 * 
	 * @throws EsriServiceException
	 */
	static LocatorFieldInfo fromJson(JsonParser jp)
			throws Exception {

		// The parser must already be on the START_OBJECT of one field; the loop then consumes
		// tokens up to its matching END_OBJECT.
		if (!JsonUtil.isObjectStart(jp))
			throw new EsriServiceException("This response cannot be parsed.");

		LocatorFieldInfo result = new LocatorFieldInfo();

		while (jp.nextToken() != JsonToken.END_OBJECT) {

			String name = jp.getCurrentName();
			jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY

			if ("name".equals(name)) {
				result.name = jp.getText();
			} else if ("alias".equals(name)) {
				result.alias = jp.getText();
			} else if ("required".equals(name)) {
				// getBooleanValue fails if "required" holds a JSON string rather than true or
				// false.
				result.required = jp.getBooleanValue();
			} else if ("type".equals(name)) {
				result.type = jp.getText();
			} else {
				// Unknown keys are skipped whole, so nested objects or arrays under them do not
				// end the loop early.
				jp.skipChildren();
			}
		}
		return result;

	}

	@Override
	public String toString() {
		return "LocatorFieldInfo [alias=" + alias + ", name=" + name
				+ ", required=" + required + ", type=" + type + "]";
	}

}
