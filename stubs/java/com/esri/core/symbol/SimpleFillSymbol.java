/* Stand-in for the map SDK's simple fill symbol: keeps its outline (REST esriSFS form); draws nothing. */
package com.esri.core.symbol;

import org.codehaus.jackson.JsonNode;

public class SimpleFillSymbol extends Symbol {

    private SimpleLineSymbol outline;

    /**
     * The color is ignored here, unlike in the SDK.
     */
    public SimpleFillSymbol(int color) {
    }

    public SimpleFillSymbol(JsonNode json) {
        if (json.get("outline") != null)
            outline = new SimpleLineSymbol(json.get("outline"));
    }

    public void setOutline(SimpleLineSymbol outline) {
        this.outline = outline;
    }
}
