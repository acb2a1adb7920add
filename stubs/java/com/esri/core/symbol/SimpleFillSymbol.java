/* Stand-in for the map SDK's simple fill symbol: colour, fill style and outline (REST esriSFS form). */
package com.esri.core.symbol;

import org.codehaus.jackson.JsonNode;

public class SimpleFillSymbol extends Symbol {

    public enum STYLE { SOLID, NULL, HORIZONTAL, VERTICAL, FORWARD_DIAGONAL, BACKWARD_DIAGONAL, CROSS, DIAGONAL_CROSS }

    private int color;
    private STYLE style;
    private SimpleLineSymbol outline;

    public SimpleFillSymbol(int color) {
        this.color = color;
        this.style = STYLE.SOLID;
    }

    public SimpleFillSymbol(JsonNode json) {
        color = color(json);
        style = style(json, "esriSFS", STYLE.SOLID);
        if (json.get("outline") != null)
            outline = new SimpleLineSymbol(json.get("outline"));
    }

    public int getColor() {
        return color;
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
