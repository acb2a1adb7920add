/* Stand-in for the map SDK's symbol base type; symbols read from REST JSON (drawingInfo) forms. */
package com.esri.core.symbol;

import android.graphics.Color;

import org.codehaus.jackson.JsonNode;

public abstract class Symbol {

    /** A REST colour [r, g, b, a] as an Android colour; transparent when absent. */
    static int color(JsonNode json) {
        JsonNode c = json == null ? null : json.get("color");
        if (c == null || !c.isArray() || c.size() < 3)
            return Color.TRANSPARENT;
        return Color.argb(c.size() > 3 ? c.get(3).getIntValue() : 255, c.get(0).getIntValue(), c.get(1).getIntValue(),
                c.get(2).getIntValue());
    }

    static double number(JsonNode json, String name, double otherwise) {
        JsonNode n = json == null ? null : json.get(name);
        return n != null && n.isNumber() ? n.getDoubleValue() : otherwise;
    }

    static String text(JsonNode json, String name) {
        JsonNode n = json == null ? null : json.get(name);
        return n != null && n.isTextual() ? n.getTextValue() : null;
    }

    /** The enum constant named by a REST style after its prefix (esriSFSSolid: SOLID), or the default. */
    static <E extends Enum<E>> E style(JsonNode json, String prefix, E otherwise) {
        String s = text(json, "style");
        if (s == null || !s.startsWith(prefix))
            return otherwise;
        String name = s.substring(prefix.length()).replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase();
        for (E e : otherwise.getDeclaringClass().getEnumConstants())
            if (e.name().equals(name))
                return e;
        return otherwise;
    }
}
