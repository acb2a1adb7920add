/*
 * Stand-in for the map SDK's class breaks renderer: a numeric attribute field's value picks the
 * first class whose upper bound it does not pass (and not below the minimum).
 */
package com.esri.core.renderer;

import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

import java.util.Map;
import java.util.TreeMap;

public class ClassBreaksRenderer extends Renderer<Graphic> {

    private String field;
    private double minValue = Double.NEGATIVE_INFINITY;
    private Symbol defaultSymbol;
    private final TreeMap<Double, Symbol> breaks = new TreeMap<>();

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public void setDefaultSymbol(Symbol defaultSymbol) {
        this.defaultSymbol = defaultSymbol;
    }

    public void addClassBreak(double classMaxValue, Symbol symbol) {
        breaks.put(classMaxValue, symbol);
    }

    @Override
    public Symbol getSymbol(Graphic graphic) {
        Object v = graphic.getAttributeValue(field);
        if (!(v instanceof Number))
            return defaultSymbol;
        double d = ((Number) v).doubleValue();
        Map.Entry<Double, Symbol> e = breaks.ceilingEntry(d);
        return e != null && d >= minValue ? e.getValue() : defaultSymbol;
    }
}
