/*
 * Stand-in for the map SDK's unique value renderer: the names of the up to three attribute fields
 * whose values choose the symbol.
 */
package com.esri.core.renderer;

import com.esri.core.map.Graphic;

public class UniqueValueRenderer extends Renderer<Graphic> {

    private String field1, field2, field3;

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
}
