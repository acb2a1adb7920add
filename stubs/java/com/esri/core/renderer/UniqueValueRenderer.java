/*
 * Stand-in for the map SDK's unique value renderer: the values of up to three attribute fields,
 * joined by the delimiter, choose the symbol; others get the default symbol.
 */
package com.esri.core.renderer;

import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

import java.util.LinkedHashMap;
import java.util.Map;

public class UniqueValueRenderer extends Renderer<Graphic> {

    private String field1, field2, field3;
    private String fieldDelimiter = ",";
    private Symbol defaultSymbol;
    private final Map<String, Symbol> symbols = new LinkedHashMap<>();

    public String getField1() {
        return field1;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }

    public String getField2() {
        return field2;
    }

    public void setField2(String field2) {
        this.field2 = field2;
    }

    public String getField3() {
        return field3;
    }

    public void setField3(String field3) {
        this.field3 = field3;
    }

    public void setFieldDelimiter(String fieldDelimiter) {
        this.fieldDelimiter = fieldDelimiter;
    }

    public void setDefaultSymbol(Symbol defaultSymbol) {
        this.defaultSymbol = defaultSymbol;
    }

    public void addUniqueValue(String value, Symbol symbol) {
        symbols.put(value, symbol);
    }

    @Override
    public Symbol getSymbol(Graphic graphic) {
        StringBuilder key = new StringBuilder();
        for (String field : new String[] { field1, field2, field3 }) {
            if (field == null)
                break;
            if (key.length() > 0)
                key.append(fieldDelimiter);
            key.append(graphic.getAttributeValue(field));
        }
        Symbol s = symbols.get(key.toString());
        return s != null ? s : defaultSymbol;
    }
}
