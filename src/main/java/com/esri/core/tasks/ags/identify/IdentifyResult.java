/*
 * Holds one feature or item returned by an identify request. parse() fills its fields from the
 * service's JSON, and the getters expose them read-only. parse() expects the parser to sit on the
 * object's start token and stops at its matching end, which lets IdentifyRequest read results one
 * after another from an array. equals() and hashCode() cover the same six fields, keeping the two
 * consistent.
 */
package com.esri.core.tasks.ags.identify;

import com.esri.core.geometry.Geometry;
import com.esri.core.io.EsriServiceException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * This class represents a Identify Result.
 */
public class IdentifyResult implements Serializable {

  private static final long serialVersionUID = 1L;

    /**
     * Left at 0 when the JSON has no "layerId" field.
     */
    int layerId;
                  
    String layerName;
    
    /**
     * When set by parse, this is always the String from getText, even if the JSON value is a
     * number.
     */
    Object value;

    String displayFieldName;

    /**
     * Null until an "attributes" field is parsed, after which every value in it is a String.
     */
    Map<String, Object> attributes;

    Geometry geometry;

    /**
     * Package-private, so outside code receives instances from IdentifyTask.execute rather than
     * building them.
     */
    IdentifyResult() {

    }

    /**
     * Gets the Geometry object of the IdentifyResult.
     * 
     * @return the Geometry object
     */
    public Geometry getGeometry() {
        return geometry;
    }

    /**
     * Gets the layer id of the IdentifyResult.
     * 
     * @return the integer Layer Id
     */
    public int getLayerId() {
        return layerId;
    }

    /**
     * Gets the layer name of the IdentifyResult.
     * 
     * @return the String Layer name
     */
    public String getLayerName() {
        return layerName;
    }

    /**
     * Gets the value of the IdentifyResult.
     * 
     * @return the Object value
     */
    public Object getValue() {
        return value;
    }

    /**
     * Gets the Display FieldName of the IdentifyResult.
     * 
     * @return the String Display FieldName
     */
    public String getDisplayFieldName() {
        return displayFieldName;
    }

    /**
     * Gets the attributes in the IdentifyResult.
     * 
     * @return the Map containing the attributes
     */
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    final IdentifyResult parse(JsonParser parser) throws Exception {

        // Throws unless the current token starts an object, so the caller must position the parser
        // first.
        if (!com.esri.core.internal.util.JsonUtil.isObjectStart(parser)) {
            throw new EsriServiceException(
                    "This identify result cannot be parsed.");
        }

        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = parser.getCurrentName();
            parser.nextToken(); // move to value

            if ("layerId".equals(fieldName)) {
                this.layerId = parser.getIntValue();
            } else if ("layerName".equals(fieldName)) {
                this.layerName = parser.getText();
            } else if ("value".equals(fieldName)) {
                // getText turns any scalar into text, so a numeric value 42 is stored as "42".
                this.value = parser.getText();
            } else if ("displayFieldName".equals(fieldName)) {
                this.displayFieldName = parser.getText();
            } else if ("attributes".equals(fieldName)) {
                Map<String, Object> attr = new HashMap<String, Object>();
                // Reads name/value pairs until the attribute object ends. Each value is kept as
                // its text, so 12.5 is stored as the String "12.5".
                while (parser.nextToken() != JsonToken.END_OBJECT) {
                    String attributeName = parser.getCurrentName();
                    parser.nextToken();
                    String attributeValue = parser.getText();
                    attr.put(attributeName, attributeValue);
                }
                // A later duplicate "attributes" field would replace this map entirely.
                this.attributes = attr;
            } else if ("geometry".equals(fieldName)) {
                // Geometry decoding is delegated to JsonUtil.parseGeometry, which receives the
                // parser on the value's first token.
                this.geometry = com.esri.core.internal.util.JsonUtil.parseGeometry(parser);
            } else {
                // skipChildren passes over a nested object or array and does nothing for a scalar,
                // keeping the loop aligned on field names.
                parser.skipChildren();
            }

        }

        // Returns itself, so a caller can create, parse and keep a result in one expression.
        return this;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier scheme. With every field null and layerId 0, the steps give
        // 31, 961, 29791, 923521, 28629151 and finally 887503681.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((attributes == null) ? 0 : attributes.hashCode());
        result = prime
                * result
                + ((displayFieldName == null) ? 0 : displayFieldName.hashCode());
        result = prime * result
                + ((geometry == null) ? 0 : geometry.hashCode());
        result = prime * result + layerId;
        result = prime * result
                + ((layerName == null) ? 0 : layerName.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Each reference field is compared null-safely: two nulls match, while a null against a
        // non-null does not.
        IdentifyResult other = (IdentifyResult) obj;
        if (attributes == null) {
            if (other.attributes != null) {
                return false;
            }
        } else if (!attributes.equals(other.attributes)) {
            return false;
        }
        if (displayFieldName == null) {
            if (other.displayFieldName != null) {
                return false;
            }
        } else if (!displayFieldName.equals(other.displayFieldName)) {
            return false;
        }
        if (geometry == null) {
            if (other.geometry != null) {
                return false;
            }
        } else if (!geometry.equals(other.geometry)) {
            return false;
        }
        if (layerId != other.layerId) {
            return false;
        }
        if (layerName == null) {
            if (other.layerName != null) {
                return false;
            }
        } else if (!layerName.equals(other.layerName)) {
            return false;
        }
        if (value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!value.equals(other.value)) {
            return false;
        }
        return true;
    }

}
