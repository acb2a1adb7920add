package com.esri.core.map.popup;

/**
 * The value of an image media item: where the image comes from and what a tap on it opens. Both
 * URLs may name attributes in braces, as in {NAME}.
 */
public class PopupImageMediaValue extends PopupMediaValue {

    /**
     * Both URLs are kept with any {NAME} placeholders as written; nothing in this class fills them
     * in.
     */
    private String sourceURL;

    private String linkURL;

    public String getSourceURL() {
        return sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    public String getLinkURL() {
        return linkURL;
    }

    public void setLinkURL(String linkURL) {
        this.linkURL = linkURL;
    }
}
