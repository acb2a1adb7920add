/* Stand-in for the map SDK's simple line symbol: colour, width and dash style (REST esriSLS form). */
package com.esri.core.symbol;

import org.codehaus.jackson.JsonNode;

public class SimpleLineSymbol extends Symbol {

    public enum STYLE { SOLID, DASH, DOT, DASH_DOT, DASH_DOT_DOT, NULL }

    private int color;
    private float width;
    private STYLE style;

    public SimpleLineSymbol(int color, float width) {
        this(color, width, STYLE.SOLID);
    }

    public SimpleLineSymbol(int color, float width, STYLE style) {
        this.color = color;
        this.width = width;
        this.style = style;
    }

    public SimpleLineSymbol(JsonNode json) {
        this(color(json), (float) number(json, "width", 1), style(json, "esriSLS", STYLE.SOLID));
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public STYLE getStyle() {
        return style;
    }
}
