/* Stand-in for the map SDK's symbol base type; symbols read from REST JSON (drawingInfo) forms. */
package com.esri.core.symbol;

import org.codehaus.jackson.JsonNode;

public abstract class Symbol {

    static double number(JsonNode json, String name, double otherwise) {
        JsonNode n = json == null ? null : json.get(name);
        return n != null && n.isNumber() ? n.getDoubleValue() : otherwise;
    }
}
