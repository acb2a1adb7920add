package com.esri.core.map.popup;

import com.esri.core.internal.model.LayerInfo;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a popup shows for the features of one layer: its media, with the layer's fields and types
 * bound through PopupInfoUtil.
 */
public class PopupInfo {

    /**
     * Package-private, so these fields are set from within this package rather than by callers.
     */
    LayerInfo layer;

    /**
     * LinkedHashMap keeps fields and types in the order they were added.
     */
    final Map<String, Field> fields = new LinkedHashMap<String, Field>();

    final Map<String, FeatureType> types = new LinkedHashMap<String, FeatureType>();

    String typeIdField;

    boolean webMapFeatureCollection;

    private List<PopupMediaInfo> mediaInfos = new ArrayList<PopupMediaInfo>();

    public List<PopupMediaInfo> getMediaInfos() {
        return mediaInfos;
    }

    public void setMediaInfos(List<PopupMediaInfo> mediaInfos) {
        // The list is held as given, not copied.
        this.mediaInfos = mediaInfos;
    }
}
