/* Stand-in for the map SDK's text symbol: text, size, colour and font (REST esriTS form). */
package com.esri.core.symbol;

import org.codehaus.jackson.JsonNode;

public class TextSymbol extends Symbol {

    private String text;
    private float size;
    private int color;
    private float angle;

    public TextSymbol(int size, String text, int color) {
        this.size = size;
        this.text = text;
        this.color = color;
    }

    public TextSymbol(JsonNode json) {
        text = text(json, "text");
        color = color(json);
        angle = (float) number(json, "angle", 0);
        size = (float) number(json.get("font"), "size", 0);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getSize() {
        return size;
    }

    public int getColor() {
        return color;
    }

    public float getAngle() {
        return angle;
    }
}
