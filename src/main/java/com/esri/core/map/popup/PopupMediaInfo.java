package com.esri.core.map.popup;

/**
 * One media item of a popup: an image or a chart over some fields, with its title and caption.
 */
public class PopupMediaInfo {

    public enum MEDIA_TYPE {
        IMAGE, PIECHART, BARCHART, COLUMNCHART, LINECHART
    }

    /**
     * Null until set.
     */
    private MEDIA_TYPE type;

    private String title;

    private String caption;

    /**
     * A PopupImageMediaValue carries the image URLs; the base type carries only chart fields.
     */
    private PopupMediaValue value;

    public MEDIA_TYPE getType() {
        return type;
    }

    public void setType(MEDIA_TYPE type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public PopupMediaValue getValue() {
        return value;
    }

    public void setValue(PopupMediaValue value) {
        this.value = value;
    }
}
