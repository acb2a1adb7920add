package com.esri.core.map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A field of a layer or table: name, alias, type (one of the esriFieldType constants, the index of
 * its REST name) and length, read from its REST JSON form.
 */
public class Field {

    private static final String[] TYPES = { "esriFieldTypeSmallInteger", "esriFieldTypeInteger",
            "esriFieldTypeSingle", "esriFieldTypeDouble", "esriFieldTypeString", "esriFieldTypeDate",
            "esriFieldTypeOID", "esriFieldTypeGeometry", "esriFieldTypeBlob", "esriFieldTypeRaster",
            "esriFieldTypeGUID", "esriFieldTypeGlobalID", "esriFieldTypeXML" };

    public static final int esriFieldTypeSmallInteger = 0, esriFieldTypeInteger = 1, esriFieldTypeSingle = 2,
            esriFieldTypeDouble = 3, esriFieldTypeString = 4, esriFieldTypeDate = 5, esriFieldTypeOID = 6,
            esriFieldTypeGeometry = 7, esriFieldTypeBlob = 8, esriFieldTypeRaster = 9, esriFieldTypeGUID = 10,
            esriFieldTypeGlobalID = 11, esriFieldTypeXML = 12;

    private String name;
    private String alias;
    private int fieldType = -1;
    private int length;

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
                field.fieldType = java.util.Arrays.asList(TYPES).indexOf(parser.getText());
            } else if ("length".equals(key)) {
                field.length = parser.getIntValue();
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
        return alias != null ? alias : name;
    }

    public int getFieldType() {
        return fieldType;
    }

    public int getLength() {
        return length;
    }

    @Override
    public String toString() {
        return "Field [name=" + name + ", alias=" + alias + ", type=" + fieldType + "]";
    }
}
