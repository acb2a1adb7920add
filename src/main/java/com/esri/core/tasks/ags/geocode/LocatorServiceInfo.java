package com.esri.core.tasks.ags.geocode;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * <p>
 * A LocatorServiceInfo object holds information about a locator service.
 * {@link #getServiceDescription()} holds information relating to description of
 * the geocode service. {@link #getAddressFields()} lists the available search
 * field names. {@link #getCandidateFields()} lists the candidate fields,
 * values, and alias names. {@link #getIntersectionCandidateFields()} lists the
 * name and alias fields. {@link #getSpatialReference()} returns the SR object.
 * {@link #getLocatorProperties()} returns locator properties.
 * </p>
 * <p>
 * A sample locator service description:
 * </p>
 * 
 * <pre>
 *    {
 *      "addressFields": [
 *        {
 *          "name": "Street",
 *          "alias": "Street",
 *          "required": false,
 *          "type": "esriFieldTypeString"
 *        },
 * 
 *        ...
 * 
 *      ],
 *      "singleLineAddressField": {
 *        "name": "SingleLine",
 *        "alias": "Single Line Input",
 *        "required": false,
 *        "type": "esriFieldTypeString"
 *      },
 *      "candidateFields": [
 *        {
 *          "name": "Score",
 *          "alias": "Score",
 *          "required": false,
 *          "type": "esriFieldTypeDouble"
 *        },
 * 
 *      ...
 * 
 *      ],
 *      "intersectionCandidateFields": [
 *        {
 *          "name": "StName1",
 *          "alias": "Street Name 1",
 *          "required": false,
 *          "type": "esriFieldTypeString"
 *        },
 *        {
 *          "name": "StName2",
 *          "alias": "Street Name 2",
 *          "required": false,
 *          "type": "esriFieldTypeString"
 *        },
 *        {
 *          "name": "City",
 *          "alias": "City",
 *          "required": false,
 *          "type": "esriFieldTypeString"
 *        },
 *        {
 *          "name": "State",
 *          "alias": "State",
 *          "required": false,
 *          "type": "esriFieldTypeString"
 *        },
 *        {
 *          "name": "ZIP",
 *          "alias": "ZIP",
 *          "required": false,
 *          "type": "esriFieldTypeString"
 *        },
 *        {
 *          "name": "Postal",
 *          "alias": "Postal",
 *          "required": false,
 *          "type": "esriFieldTypeString"
 *        }
 *      ],
 *      "spatialReference": {
 *        "wkid": 4326,
 *        "latestWkid": 4326
 *      },
 *      "locatorProperties": {
 *        "CountryCode": "US",
 *        "SearchExtent": {
 *          "xmin": -123.99967299999992,
 *          "ymin": 38.99975700000011,
 *          "xmax": -120.000327999999,
 *          "ymax": 41.99965200000006,
 *          "spatialReference": {
 *            "wkid": 4326
 *          }
 *        },
 *        "MinimumCandidateScore": 0,
 *        "MinimumMatchScore": 0,
 *        "LangCode": "ENG",
 *        "DefaultAddressStyle": "USA",
 *        "SupportedLanguageNames": {
 *          "en": "English (United States)"
 *        }
 *      }
 *    }
 * </pre>
 */
public class LocatorServiceInfo {

	private String serviceDescription;

	private List<LocatorFieldInfo> addressFields;
	private LocatorFieldInfo singleLineAddressField;
	private List<LocatorFieldInfo> candidateFields;
	private List<LocatorFieldInfo> intersectionCandidateFields;

	private SpatialReference spatialReference;

	private Map<String, String> locatorProperties;

	/**
	 * The lists and property map start empty, so getters return empty collections, not null, when
	 * the response leaves a key out; singleLineAddressField stays null if absent.
	 */
	public LocatorServiceInfo() {
		addressFields = new ArrayList<LocatorFieldInfo>();
		candidateFields = new ArrayList<LocatorFieldInfo>();
		intersectionCandidateFields = new ArrayList<LocatorFieldInfo>();
		singleLineAddressField = null;
		locatorProperties = new HashMap<String, String>();
	}

	/**
	 * Gets the description of the geocode service.
	 * 
	 * @return the description of the geocode service.
	 */
	public String getServiceDescription() {
		return serviceDescription;
	}

	/**
	 * Gets a list of address fields.
	 * 
	 * @return the address fields.
	 */
	public List<LocatorFieldInfo> getAddressFields() {
		return addressFields;
	}

	/**
	 * Gets the single line address field.
	 * 
	 * @return the single line address field.
	 */
	public LocatorFieldInfo getSingleLineAddressField() {
		return singleLineAddressField;
	}

	/**
	 * Gets the candidate fields of each candidate.
	 * 
	 * @return list of fields that can be requested for an address candidate in
	 *         the geocode result.
	 */
	public List<LocatorFieldInfo> getCandidateFields() {
		return candidateFields;
	}

	/**
	 * Gets a list of intersection candidate fields.
	 * 
	 * @return list of fields that can be requested for an intersection
	 *         candidate.
	 */
	public List<LocatorFieldInfo> getIntersectionCandidateFields() {
		return intersectionCandidateFields;
	}

	/**
	 * Gets the spatial reference of locations in the candidates.
	 * 
	 * @return the spatial reference of locations.
	 */
	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	/**
	 * Gets a key-value map of the geocoding properties.
	 * 
	 * @return the locator properties.
	 */
	public Map<String, String> getLocatorProperties() {
		return locatorProperties;
	}

	/**
	 * <pre>
	 *    {
	 *      "addressFields": [
	 *        {
	 *          "name": "Street",
	 *          "type": "esriFieldTypeString",
	 *          "alias": "Street ",
	 *          "required": false
	 *        },
	 *  
	 *        ...
	 *  
	 *      ],
	 *      "singleLineAddressField": {
	 *        "name": "SingleLine",
	 *        "type": "esriFieldTypeString",
	 *        "alias": "Single Line Input",
	 *        "required": false
	 *      },
	 *      "candidateFields": [
	 *        {
	 *          "name": "Score",
	 *          "type": "esriFieldTypeDouble",
	 *          "alias": "Score",
	 *          "required": false
	 *        },
	 *  
	 *        ...
	 *  
	 *      ],
	 *      "intersectionCandidateFields": [
	 *        {
	 *          "name": "StName1",
	 *          "type": "esriFieldTypeString",
	 *          "alias": "Street Name 1 ",
	 *          "required": false
	 *        },
	 *        {
	 *          "name": "StName2",
	 *          "type": "esriFieldTypeString",
	 *          "alias": "Street Name 2 ",
	 *          "required": false
	 *        },
	 *        {
	 *          "name": "City",
	 *          "type": "esriFieldTypeString",
	 *          "alias": "City",
	 *          "required": false
	 *        },
	 *        {
	 *          "name": "State",
	 *          "type": "esriFieldTypeString",
	 *          "alias": "State",
	 *          "required": false
	 *        },
	 *        {
	 *          "name": "ZIP",
	 *          "type": "esriFieldTypeString",
	 *          "alias": "ZIP",
	 *          "required": false
	 *        },
	 *        {
	 *          "name": "Postal",
	 *          "type": "esriFieldTypeString",
	 *          "alias": "Postal",
	 *          "required": false
	 *        }
	 *      ],
	 *      "spatialReference": {
	 *        "wkid": 4326
	 *      },
	 *      "locatorProperties": {
	 *        "CountryCode": "US",
	 *        "SearchExtent": {
	 *          "xmin": -123.99987600000009,
	 *          "ymin": 38.999571999999855,
	 *          "xmax": -120.000173999999934,
	 *          "ymax": 42.00057499999992,
	 *          "spatialReference": {
	 *            "wkid": 4326
	 *          }
	 *        },
	 *        "MinimumCandidateScore": 0,
	 *        "MinimumMatchScore": 0,
	 *        "LangCode": "ENG",
	 *        "DefaultAddressStyle": "USA",
	 *        "SupportedLanguageNames": {
	 *          "en": "English (United States)"
	 *        }
	 *      }
	 *    }
	 * </pre>
	 * 
	 * @param jp
	 *            the parser positioned at the service description.
	 * @return LocatorServiceInfo instance
	 * @throws EsriServiceException
	 */
	public static LocatorServiceInfo fromJson(JsonParser jp)
			throws Exception {

		if (!JsonUtil.isObjectStart(jp))
			throw new EsriServiceException("This response cannot be parsed.");

		LocatorServiceInfo esgi = new LocatorServiceInfo();

		while (jp.nextToken() != JsonToken.END_OBJECT) {

			String name = jp.getCurrentName();
			jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY

			if ("addressFields".equals(name)) {
				// Each nextToken lands on an element's START_OBJECT, which
				// LocatorFieldInfo.fromJson requires; a non-object element throws
				// EsriServiceException.
				while (jp.nextToken() != JsonToken.END_ARRAY)
					esgi.addressFields.add(LocatorFieldInfo.fromJson(jp));
			} else if ("singleLineAddressField".equals(name)) {
				// Overwritten if the key appears twice; the last occurrence wins.
				esgi.singleLineAddressField = LocatorFieldInfo.fromJson(jp);
			} else if ("candidateFields".equals(name)) {
				while (jp.nextToken() != JsonToken.END_ARRAY)
					esgi.candidateFields.add(LocatorFieldInfo.fromJson(jp));
			} else if ("intersectionCandidateFields".equals(name)) {
				while (jp.nextToken() != JsonToken.END_ARRAY)
					esgi.intersectionCandidateFields.add(LocatorFieldInfo.fromJson(jp));
			} else if ("serviceDescription".equals(name)) {
				esgi.serviceDescription = jp.getText();
			} else if ("spatialReference".equals(name)) {
				// SpatialReference.fromJson is given the parser on the object's START_OBJECT and
				// must leave it on the matching END_OBJECT for the loop to continue.
				esgi.spatialReference = SpatialReference.fromJson(jp);
			} else if ("locatorProperties".equals(name)) {
				// Property values are read with getText only. An object value such as
				// "SearchExtent" in the sample is stored as its start token's text and skipped.
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					String attrName = jp.getCurrentName(); // attribute name
					jp.nextToken(); // value
					String attrValue = jp.getText();
					jp.skipChildren();

					// A duplicate property name replaces the earlier value.
					esgi.locatorProperties.put(attrName, attrValue);

				}// locator property object
			} else {
				jp.skipChildren();
			}
		}
		return esgi;

	}

	/**
	 * singleLineAddressField is not included in this string.
	 */
	@Override
	public String toString() {
		return "GeocodeServiceInfo [addressFields=" + addressFields
				+ ", candidateFields=" + candidateFields
				+ ", intersectionCandidateFields="
				+ intersectionCandidateFields + ", locatorProperties="
				+ locatorProperties + ", serviceDescription="
				+ serviceDescription + ", spatialReference=" + spatialReference
				+ "]";
	}

}
