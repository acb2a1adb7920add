package com.esri.core.map;

import java.util.Arrays;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A field of a layer or table: name, alias and type (the index of its REST type name), read
 * from its REST JSON form.
 */
public class Field {

    /**
     * The order is fixed because a field's type is its index here. For example, esriFieldTypeOID
     * is at index 6, so the constant must stay 6.
     */
    private static final String[] TYPES = { "esriFieldTypeSmallInteger", "esriFieldTypeInteger",
            "esriFieldTypeSingle", "esriFieldTypeDouble", "esriFieldTypeString", "esriFieldTypeDate",
            "esriFieldTypeOID", "esriFieldTypeGeometry", "esriFieldTypeBlob", "esriFieldTypeRaster",
            "esriFieldTypeGUID", "esriFieldTypeGlobalID", "esriFieldTypeXML" };

    /** The type of an object-id field. */
    public static final int esriFieldTypeOID = 6;

    private String name;
    private String alias;
    private int fieldType = -1;

    /** Reads one field; the parser is on its START_OBJECT and ends on its END_OBJECT. */
    public static Field fromJson(JsonParser parser) throws Exception {
        if (parser.getCurrentToken() != JsonToken.START_OBJECT)
            return null;
        Field field = new Field();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String key = parser.getCurrentName();
            parser.nextToken();
            if ("name".equals(key)) {
                field.name = parser.getText();
            } else if ("alias".equals(key)) {
                field.alias = parser.getText();
            } else if ("type".equals(key)) {
                // esriFieldTypeDate gives 5. An unknown type name gives -1, the same as having no
                // type field.
                field.fieldType = Arrays.asList(TYPES).indexOf(parser.getText());
            } else {
                parser.skipChildren();
            }
        }
        return field;
    }

    public String getName() {
        return name;
    }

    /** The alias, or the name when the field has none. */
    public String getAlias() {
        // Only a null alias falls back to the name; an empty alias is kept.
        return alias != null ? alias : name;
    }

    public int getFieldType() {
        return fieldType;
    }
}
