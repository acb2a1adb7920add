/* Stand-in for the map SDK's simple marker: a shape of a size and colour (REST esriSMS form). */
package com.esri.core.symbol;

import org.codehaus.jackson.JsonNode;

public class SimpleMarkerSymbol extends MarkerSymbol {

    public enum STYLE { CIRCLE, CROSS, DIAMOND, SQUARE, X }

    private int color;
    private STYLE style;
    private SimpleLineSymbol outline;

    public SimpleMarkerSymbol(int color, int size, STYLE style) {
        this.color = color;
        this.style = style;
        width = height = size;
    }

    public SimpleMarkerSymbol(JsonNode json) {
        super(json);
        color = color(json);
        width = height = (float) number(json, "size", 0);
        style = style(json, "esriSMS", STYLE.CIRCLE);
        if (json.get("outline") != null)
            outline = new SimpleLineSymbol(json.get("outline"));
    }

    public int getColor() {
        return color;
    }

    public float getSize() {
        return width;
    }

    public STYLE getStyle() {
        return style;
    }

    public SimpleLineSymbol getOutline() {
        return outline;
    }

    public void setOutline(SimpleLineSymbol outline) {
        this.outline = outline;
    }
}
