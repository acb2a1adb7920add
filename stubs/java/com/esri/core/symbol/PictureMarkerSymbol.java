/*
 * Stand-in for the map SDK's picture marker: an image from a Drawable, or from the REST esriPMS
 * form (url, base64 imageData, width, height, angle, offsets).
 */
package com.esri.core.symbol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import org.codehaus.jackson.JsonNode;

public class PictureMarkerSymbol extends MarkerSymbol {

    private Drawable drawable;
    private String url;
    private String contentType;

    public PictureMarkerSymbol(Drawable drawable) {
        this.drawable = drawable;
        width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : drawable.getBounds().width();
        height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : drawable.getBounds().height();
    }

    public PictureMarkerSymbol(JsonNode json) {
        super(json);
        url = text(json, "url");
        contentType = text(json, "contentType");
        String data = text(json, "imageData");
        if (data != null) {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null)
                drawable = new BitmapDrawable(null, bitmap);
        }
        width = (float) number(json, "width", drawable != null ? drawable.getIntrinsicWidth() : 0);
        height = (float) number(json, "height", drawable != null ? drawable.getIntrinsicHeight() : 0);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getUrl() {
        return url;
    }

    public String getContentType() {
        return contentType;
    }
}
