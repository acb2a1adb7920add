/*
 * Stand-in for the map SDK's class breaks renderer: the name of the numeric attribute field whose
 * value picks the class.
 */
package com.esri.core.renderer;

import com.esri.core.map.Graphic;

public class ClassBreaksRenderer extends Renderer<Graphic> {

    private String field;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }
}
