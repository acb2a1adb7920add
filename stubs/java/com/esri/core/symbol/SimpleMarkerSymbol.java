/* Stand-in for the map SDK's simple marker: a shape of a size (REST esriSMS form). */
package com.esri.core.symbol;

import org.codehaus.jackson.JsonNode;

public class SimpleMarkerSymbol extends MarkerSymbol {

    public SimpleMarkerSymbol(JsonNode json) {
        super(json);
        width = height = (float) number(json, "size", 0);
    }
}
