/*
 * Reads one attachment entry of a feature service's JSON into a read-only value of id, name,
 * content type and size.
 */
package com.esri.core.map;

import java.io.Serializable;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * An attachment of a feature as a feature service lists it.
 */
public class AttachmentInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The id stays -1 when the JSON has no id field, and the size stays 0 likewise.
     */
    private int id = -1;
    private String name;
    private String contentType;
    private long size;

    public static AttachmentInfo fromJson(JsonParser parser) throws Exception {
        if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
            // A value that is not an object is skipped whole and null returned, so the parser is
            // left past it.
            parser.skipChildren();
            return null;
        }
        AttachmentInfo info = new AttachmentInfo();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String field = parser.getCurrentName();
            // Steps from the field name to its value; unknown fields are skipped with skipChildren
            // so nested objects or arrays do not throw the loop out of step.
            parser.nextToken();
            if ("id".equals(field))
                info.id = parser.getIntValue();
            else if ("name".equals(field))
                info.name = parser.getText();
            else if ("contentType".equals(field))
                info.contentType = parser.getText();
            else if ("size".equals(field))
                info.size = parser.getLongValue();
            else
                parser.skipChildren();
        }
        return info;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }

    public long getSize() {
        return size;
    }
}
