/*
 * Stand-in for the map SDK's layer base type: visibility, and the spatial reference and extents a
 * layer learns from its service; the map is told on the main thread once the layer has them.
 */
package com.esri.android.map;

import android.os.Handler;
import android.os.Looper;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

public abstract class Layer {

    volatile MapView map;
    private volatile boolean visible = true;
    /** 0 while loading, 1 once initialized, -1 when loading failed; changed on the main thread. */
    int state;
    private SpatialReference spatialReference;
    private Envelope fullExtent, initialExtent;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (map != null)
            map.postInvalidate();
    }

    public boolean isInitialized() {
        return state == 1;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public Envelope getFullExtent() {
        return fullExtent;
    }

    public Envelope getInitialExtent() {
        return initialExtent;
    }

    /** Records what the service described (from any thread) and tells the map on the main thread. */
    protected void initialized(SpatialReference sr, Envelope full, Envelope initial) {
        post(() -> {
            spatialReference = sr;
            fullExtent = full;
            initialExtent = initial;
            state = 1;
        });
    }

    protected void initializationFailed() {
        post(() -> state = -1);
    }

    private void post(Runnable change) {
        new Handler(Looper.getMainLooper()).post(() -> {
            change.run();
            if (map != null)
                map.layerStatus(this);
        });
    }

    public void recycle() {
        map = null;
    }
}
