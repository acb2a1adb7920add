/*
 * Keeps a geometry, symbol, attributes, info template and id in final fields. The attribute map is
 * copied on construction and handed out only as a read-only view, so later changes to the caller's
 * map do not reach the graphic.
 */
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A geometry with the symbol it is drawn with and its attributes. A graphics layer gives the copy
 * it keeps an id; a graphic not in a layer has the id -1.
 */
public class Graphic {
    private final Geometry geometry;
    private final Symbol symbol;
    private final Map<String, Object> attributes;
    private final String infoTemplate;
    private final int id;

    public Graphic(Geometry geometry, Symbol symbol) {
        this(geometry, symbol, null, null);
    }

    public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes, String infoTemplate) {
        this(geometry, symbol, attributes, infoTemplate, -1);
    }

    public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes, String infoTemplate, int id) {
        this.geometry = geometry;
        this.symbol = symbol;
        // A null map becomes an empty one, so the attribute getters never meet a null map.
        this.attributes = attributes == null ? new HashMap<String, Object>() : new HashMap<String, Object>(attributes);
        this.infoTemplate = infoTemplate;
        this.id = id;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public Map<String, Object> getAttributes() {
        // Wraps the internal map without copying it; a put on the view throws
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(attributes);
    }

    public Object getAttributeValue(String name) {
        return attributes.get(name);
    }

    public String getInfoTemplate() {
        return infoTemplate;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // The symbol and info template are left out of the text.
        return "Graphic [id=" + id + ", geometry=" + geometry + ", attributes=" + attributes + "]";
    }
}
