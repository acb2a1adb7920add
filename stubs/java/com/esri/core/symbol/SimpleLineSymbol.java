/* Stand-in for the map SDK's simple line symbol: keeps its width (REST esriSLS form); draws nothing. */
package com.esri.core.symbol;

import org.codehaus.jackson.JsonNode;

public class SimpleLineSymbol extends Symbol {

    private final float width;

    /**
     * The color is ignored here, unlike in the SDK.
     */
    public SimpleLineSymbol(int color, float width) {
        this.width = width;
    }

    public SimpleLineSymbol(JsonNode json) {
        this(0, (float) number(json, "width", 1));
    }

    public float getWidth() {
        return width;
    }
}
