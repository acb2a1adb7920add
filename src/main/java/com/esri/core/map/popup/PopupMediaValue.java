package com.esri.core.map.popup;

/**
 * The value of a media item; for a chart, the fields whose values it shows.
 */
public class PopupMediaValue {

    /**
     * Null until set. The array is held as given.
     */
    private String[] fields;

    public String[] getFields() {
        return fields;
    }

    public void setFields(String[] fields) {
        this.fields = fields;
    }
}
