/*
 * Gives code outside PopupInfo's package static, null-safe access to its layer, field and type
 * state. Each getter returns null, or false, for a null PopupInfo, and each setter then does
 * nothing. setLayer is the only method that derives data: it indexes the layer's fields and
 * feature types by name and copies its type id field, which getFields, getTypes and getTypeIdField
 * then return.
 */
package com.esri.core.map.popup;

import com.esri.core.internal.model.LayerInfo;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;

import java.util.Map;

public class PopupInfoUtil {

    public static final LayerInfo getLayer(PopupInfo popupInfo) {
        return popupInfo == null ? null : popupInfo.layer;
    }

    public static final void setLayer(PopupInfo popupInfo, LayerInfo layer) {
        if (popupInfo != null) {
            popupInfo.layer = layer;

            // A null layer clears only the layer reference; the field and type maps and
            // typeIdField keep their earlier values.
            if (popupInfo.layer != null) {
                Field[] fields;
                FeatureType[] types;

                fields = popupInfo.layer.getFields();
                if (fields != null) {
                    for (Field field : fields) {
                        // Entries are added to what the map already holds: a repeated name
                        // overwrites, and names from an earlier layer stay.
                        popupInfo.fields.put(field.getName(), field);
                    }
                }

                types = popupInfo.layer.getTypes();
                if (types != null) {
                    for (FeatureType type : types) {
                        popupInfo.types.put(type.getName(), type);
                    }
                }

                popupInfo.typeIdField = popupInfo.layer.getTypeIdField();
            }
        }
    }

    public static final boolean isWebMapFeatureCollection(PopupInfo popupInfo) {
        return popupInfo != null ? popupInfo.webMapFeatureCollection : false;
    }

    public static final void setWebMapFeatureCollection(PopupInfo popupInfo, boolean webMapFeatureCollection) {
        if (popupInfo != null) {
            popupInfo.webMapFeatureCollection = webMapFeatureCollection;
        }
    }

    public static final Map<String, Field> getFields(PopupInfo popupInfo) {
        return popupInfo == null ? null : popupInfo.fields;
    }

    public static final String getTypeIdField(PopupInfo popupInfo) {
        return popupInfo == null ? null : popupInfo.typeIdField;
    }

    public static final Map<String, FeatureType> getTypes(PopupInfo popupInfo) {
        return popupInfo == null ? null : popupInfo.types;
    }
}
