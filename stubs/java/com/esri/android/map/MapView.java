/*
 * Stand-in for the map SDK's map view. It draws no map: it keeps the extent (centre and map units
 * per pixel), rotation, view size, layers and graphics; converts map and screen points; turns a
 * tap into onSingleTap; and reports INITIALIZED once its first layer has its service description.
 */
package com.esri.android.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnStatusChangedListener.STATUS;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class MapView extends FrameLayout {

    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Map<Long, WeakReference<MapView>> SURFACES = new ConcurrentHashMap<>();

    /** What the map's layers are drawn on; its handle ties layers made from it to this map. */
    public static final class MapSurface {
        private final long handle = HANDLES.incrementAndGet();

        public long getNativeHandle() {
            return handle;
        }
    }

    MapSurface mapSurface;
    int viewWidth, viewHeight;
    private final List<Layer> layers = new CopyOnWriteArrayList<>();
    private Callout callout;
    private LocationService locationService;
    private OnStatusChangedListener statusListener;
    private OnSingleTapListener tapListener;
    private final GestureDetector gestures;
    private final Handler main = new Handler(Looper.getMainLooper());
    private SpatialReference spatialReference;
    private volatile Point center;
    private volatile double resolution = Double.NaN;
    private Envelope pendingExtent;
    private volatile double rotation;
    private boolean loaded, recycled;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapSurface = new MapSurface();
        SURFACES.put(mapSurface.getNativeHandle(), new WeakReference<>(this));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (tapListener != null)
                    tapListener.onSingleTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    static MapView forHandle(long handle) {
        WeakReference<MapView> ref = handle == 0 ? null : SURFACES.get(handle);
        return ref == null ? null : ref.get();
    }

    public int addLayer(Layer layer) {
        layers.add(layer);
        layer.map = this;
        if (layer.state != 0)
            main.post(() -> layerStatus(layer));
        postInvalidate();
        return layers.indexOf(layer);
    }

    public Layer[] getLayers() {
        return layers.toArray(new Layer[0]);
    }

    /** On the main thread, once the layer has loaded or failed. */
    void layerStatus(Layer layer) {
        if (recycled)
            return;
        boolean ok = layer.isInitialized();
        if (statusListener != null && !(layer instanceof GraphicsLayer))
            statusListener.onStatusChanged(layer, ok ? STATUS.LAYER_LOADED : STATUS.LAYER_LOADING_FAILED);
        if (loaded || layers.isEmpty() || layers.get(0) != layer)
            return;
        if (ok) {
            spatialReference = layer.getSpatialReference();
            if (center == null)
                setExtent(layer.getInitialExtent() != null ? layer.getInitialExtent() : layer.getFullExtent());
            loaded = true;
        }
        if (statusListener != null)
            statusListener.onStatusChanged(this, ok ? STATUS.INITIALIZED : STATUS.INITIALIZATION_FAILED);
    }

    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        statusListener = listener;
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        tapListener = listener;
    }

    public Callout getCallout() {
        if (callout == null)
            callout = new Callout(this);
        return callout;
    }

    public LocationService getLocationService() {
        if (locationService == null)
            locationService = new LocationService(this);
        return locationService;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isRecycled() {
        return recycled;
    }

    /** Draws nothing, so there is nothing to pause. */
    public void pause() {
    }

    /** Stops the location service and lets go of the layers. */
    public void recycle() {
        if (locationService != null)
            locationService.recycleLayer();
        for (Layer layer : layers)
            layer.recycle();
        layers.clear();
        SURFACES.remove(mapSurface.getNativeHandle());
        recycled = true;
    }

    /** Shows the envelope whole, centred, once the view has a size. */
    public void setExtent(Envelope extent) {
        if (extent == null || extent.isEmpty())
            return;
        center = extent.getCenter();
        if (viewWidth > 0 && viewHeight > 0) {
            resolution = Math.max(extent.getWidth() / viewWidth, extent.getHeight() / viewHeight);
            pendingExtent = null;
        } else {
            pendingExtent = extent;
        }
        changed();
    }

    /** The bounds of what the view shows, or the extent asked for before the view had a size. */
    public Envelope getExtent() {
        Point c = center;
        if (c == null || Double.isNaN(resolution))
            return pendingExtent;
        double a = Math.toRadians(rotation);
        double w = (viewWidth * Math.abs(Math.cos(a)) + viewHeight * Math.abs(Math.sin(a))) * resolution;
        double h = (viewWidth * Math.abs(Math.sin(a)) + viewHeight * Math.abs(Math.cos(a))) * resolution;
        return new Envelope(c, w, h);
    }

    public Point getCenter() {
        return center;
    }

    /**
     * The animated flag is ignored and the centre moves at once; the SDK pans smoothly when it is
     * true.
     */
    public void centerAt(Point point, boolean animated) {
        center = point;
        changed();
    }

    /** Centres on the point and divides the map units per pixel by the factor (1 keeps the scale). */
    public void zoomTo(Point point, float factor) {
        center = point;
        if (!Double.isNaN(resolution) && factor > 0)
            resolution /= factor;
        changed();
    }

    /** Turns the map the given degrees anticlockwise on the screen; an open callout is closed. */
    public void setRotationAngle(double degrees) {
        rotation = degrees % 360;
        if (callout != null)
            callout.hide();
        changed();
    }

    public double getRotationAngle() {
        return rotation;
    }

    /** The pixel position of a map point, or null while the view has no size or extent. */
    public Point toScreenPoint(Point point) {
        Point c = center;
        double r = resolution;
        if (c == null || Double.isNaN(r) || point == null || point.isEmpty())
            return null;
        double dx = (point.getX() - c.getX()) / r, dy = (c.getY() - point.getY()) / r;
        double a = Math.toRadians(rotation), cos = Math.cos(a), sin = Math.sin(a);
        return new Point(viewWidth / 2.0 + dx * cos + dy * sin, viewHeight / 2.0 - dx * sin + dy * cos);
    }

    public Point toMapPoint(float x, float y) {
        Point c = center;
        double r = resolution;
        if (c == null || Double.isNaN(r))
            return null;
        double ux = x - viewWidth / 2.0, uy = y - viewHeight / 2.0;
        double a = Math.toRadians(rotation), cos = Math.cos(a), sin = Math.sin(a);
        return new Point(c.getX() + (ux * cos - uy * sin) * r, c.getY() - (ux * sin + uy * cos) * r);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        if (pendingExtent != null)
            setExtent(pendingExtent);
    }

    /**
     * Only single taps are recognised here; the SDK's map view also pans on drag and zooms on
     * pinch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        return true;
    }

    private void changed() {
        if (callout != null && callout.isShowing())
            main.post(callout::place);
        postInvalidate();
    }
}
