/*
 * Stand-in for the map SDK's picture marker: an image from a Drawable, or from the REST esriPMS
 * form (base64 imageData, width, height, angle, offsets); the size is what hit tests use.
 */
package com.esri.core.symbol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import org.codehaus.jackson.JsonNode;

public class PictureMarkerSymbol extends MarkerSymbol {

    public PictureMarkerSymbol(Drawable drawable) {
        width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : drawable.getBounds().width();
        height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : drawable.getBounds().height();
    }

    public PictureMarkerSymbol(JsonNode json) {
        super(json);
        Bitmap bitmap = null;
        JsonNode data = json.get("imageData");
        if (data != null && data.isTextual()) {
            byte[] bytes = Base64.decode(data.getTextValue(), Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        width = (float) number(json, "width", bitmap != null ? bitmap.getWidth() : 0);
        height = (float) number(json, "height", bitmap != null ? bitmap.getHeight() : 0);
    }
}
