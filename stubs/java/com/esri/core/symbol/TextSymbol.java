/* Stand-in for the map SDK's text symbol: text and size (REST esriTS form). */
package com.esri.core.symbol;

import org.codehaus.jackson.JsonNode;

public class TextSymbol extends Symbol {

    private final String text;
    private final float size;

    public TextSymbol(JsonNode json) {
        JsonNode t = json.get("text");
        text = t != null && t.isTextual() ? t.getTextValue() : null;
        size = (float) number(json.get("font"), "size", 0);
    }

    public String getText() {
        return text;
    }

    public float getSize() {
        return size;
    }
}
