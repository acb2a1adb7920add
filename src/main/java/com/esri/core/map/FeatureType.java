package com.esri.core.map;

import java.io.Serializable;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A feature type of a layer: the value of the layer's type-id field that marks it, and its name.
 */
public class FeatureType implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object id;
    private String name;

    public Object getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads {"id":..,"name":..,..} from its START_OBJECT to its END_OBJECT.
     */
    public static FeatureType fromJson(JsonParser parser) throws Exception {
        // Unlike the other readers here, a non-object is not skipped: the parser stays on the
        // token it was on.
        if (parser.getCurrentToken() != JsonToken.START_OBJECT)
            return null;
        FeatureType type = new FeatureType();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String field = parser.getCurrentName();
            JsonToken t = parser.nextToken();
            // Keeps the JSON type of the id: "3" stays a String, 3 becomes an Integer and 3.0 a
            // Double. A null token gives null.
            if ("id".equals(field))
                type.id = t == JsonToken.VALUE_STRING ? parser.getText()
                        : t == JsonToken.VALUE_NUMBER_INT ? (Object) parser.getIntValue()
                        : t == JsonToken.VALUE_NUMBER_FLOAT ? (Object) parser.getDoubleValue() : null;
            else if ("name".equals(field))
                type.name = parser.getText();
            else
                parser.skipChildren();
        }
        return type;
    }
}
