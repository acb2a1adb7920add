/*
 * Parses one entry of an edit response into its object id, its success flag and, when present, an
 * EsriServiceException built from the entry's error object. The parser must stand on the entry's
 * START_OBJECT and ends on its END_OBJECT.
 */
package com.esri.core.map;

import com.esri.core.io.EsriServiceException;

import java.io.Serializable;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The result of one add, update, delete or attachment edit: the object id, whether it succeeded,
 * and the error the service gave when it did not.
 */
public class FeatureEditResult implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The object id is -1 when the entry has none; success defaults to false and error to null.
     */
    private int objectId = -1;
    private boolean success;
    private EsriServiceException error;

    public static FeatureEditResult fromJson(JsonParser parser) throws Exception {
        if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
            parser.skipChildren();
            return null;
        }
        FeatureEditResult result = new FeatureEditResult();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String name = parser.getCurrentName();
            parser.nextToken();
            if ("objectId".equals(name))
                result.objectId = parser.getIntValue();
            else if ("success".equals(name))
                result.success = parser.getBooleanValue();
            else if ("error".equals(name) && parser.getCurrentToken() == JsonToken.START_OBJECT) {
                int code = 0;
                String description = null;
                while (parser.nextToken() != JsonToken.END_OBJECT) {
                    String field = parser.getCurrentName();
                    parser.nextToken();
                    if ("code".equals(field))
                        code = parser.getIntValue();
                    else if ("description".equals(field))
                        description = parser.getText();
                    else
                        parser.skipChildren();
                }
                // The description becomes the message. A missing description gives an empty
                // message through the constructor, and a missing code gives 0.
                result.error = new EsriServiceException(code, description);
            } else
                parser.skipChildren();
        }
        return result;
    }

    public int getObjectId() {
        return objectId;
    }

    public boolean isSuccess() {
        return success;
    }

    public EsriServiceException getError() {
        return error;
    }
}
