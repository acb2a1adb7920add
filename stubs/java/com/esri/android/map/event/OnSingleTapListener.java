/* Stand-in for the map SDK's single-tap listener: told the screen point of a tap on the map. */
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnSingleTapListener extends Serializable {

    void onSingleTap(float x, float y);
}
