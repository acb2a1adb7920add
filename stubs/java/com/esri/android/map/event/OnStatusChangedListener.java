/* Stand-in for the map SDK's status listener: told when the map or one of its layers loads or fails. */
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnStatusChangedListener extends Serializable {

    enum STATUS { INITIALIZED, INITIALIZATION_FAILED, LAYER_LOADED, LAYER_LOADING_FAILED }

    void onStatusChanged(Object source, STATUS status);
}
