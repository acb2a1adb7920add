/*
 * Stand-in for the map SDK's graphics layer: keeps graphics under the ids it gives them, their
 * visibility, and hit-tests them in screen pixels through its map. Safe to fill from any thread.
 */
package com.esri.android.map;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.MultiPoint;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.MarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GraphicsLayer extends Layer {

    private final Map<Integer, Graphic> graphics = new LinkedHashMap<>();
    private final Set<Integer> hidden = new HashSet<>();
    private int nextId;

    public GraphicsLayer() {
        state = 1;
    }

    /** A layer drawn on the map whose surface has this handle (none for 0). */
    public GraphicsLayer(long nativeHandle) {
        this();
        MapView m = MapView.forHandle(nativeHandle);
        if (m != null)
            m.addLayer(this);
    }

    public int addGraphic(Graphic graphic) {
        int id;
        synchronized (this) {
            id = nextId++;
            graphics.put(id, copy(graphic, graphic.getGeometry(), graphic.getSymbol(), id));
        }
        changed();
        return id;
    }

    public synchronized Graphic getGraphic(int id) {
        return graphics.get(id);
    }

    public synchronized int[] getGraphicIDs() {
        return graphics.keySet().stream().mapToInt(Integer::intValue).toArray();
    }

    public void updateGraphic(int id, Graphic graphic) {
        update(id, graphic, graphic.getGeometry(), graphic.getSymbol());
    }

    public void updateGraphic(int id, Symbol symbol) {
        Graphic g = getGraphic(id);
        if (g != null)
            update(id, g, g.getGeometry(), symbol);
    }

    public void updateGraphic(int id, Geometry geometry) {
        Graphic g = getGraphic(id);
        if (g != null)
            update(id, g, geometry, g.getSymbol());
    }

    /** Moves a point graphic to the point. */
    public void moveGraphic(int id, Point point) {
        updateGraphic(id, point);
    }

    public void setGraphicVisible(int id, boolean visible) {
        synchronized (this) {
            if (visible)
                hidden.remove(id);
            else
                hidden.add(id);
        }
        changed();
    }

    public void removeAll() {
        synchronized (this) {
            graphics.clear();
            hidden.clear();
        }
        changed();
    }

    /** Ids of the shown graphics drawn within the tolerance (pixels) of the screen point, in the order added. */
    public int[] getGraphicIDs(float x, float y, int tolerance) {
        MapView m = map;
        List<Integer> ids = new ArrayList<>();
        if (m != null && isVisible()) {
            List<Graphic> shown = new ArrayList<>();
            synchronized (this) {
                for (Graphic g : graphics.values())
                    if (!hidden.contains(g.getId()))
                        shown.add(g);
            }
            for (Graphic g : shown)
                if (hit(m, g.getGeometry(), g.getSymbol(), x, y, tolerance))
                    ids.add(g.getId());
        }
        return ids.stream().mapToInt(Integer::intValue).toArray();
    }

    @Override
    public void recycle() {
        removeAll();
        super.recycle();
    }

    private void update(int id, Graphic from, Geometry geometry, Symbol symbol) {
        synchronized (this) {
            if (!graphics.containsKey(id))
                return;
            graphics.put(id, copy(from, geometry, symbol, id));
        }
        changed();
    }

    private static Graphic copy(Graphic g, Geometry geometry, Symbol symbol, int id) {
        return new Graphic(geometry, symbol, g.getAttributes(), g.getInfoTemplate(), id);
    }

    private void changed() {
        MapView m = map;
        if (m != null)
            m.postInvalidate();
    }

    private static boolean hit(MapView m, Geometry g, Symbol s, float x, float y, int tol) {
        if (g instanceof Point)
            return hitMarker(m, (Point) g, s, x, y, tol);
        if (g instanceof MultiPoint) {
            for (int i = 0; i < ((MultiPoint) g).getPointCount(); i++)
                if (hitMarker(m, ((MultiPoint) g).getPoint(i), s, x, y, tol))
                    return true;
            return false;
        }
        if (g instanceof Envelope) {
            Envelope e = (Envelope) g;
            Polygon p = new Polygon();
            p.startPath(e.getXMin(), e.getYMin());
            p.lineTo(e.getXMin(), e.getYMax());
            p.lineTo(e.getXMax(), e.getYMax());
            p.lineTo(e.getXMax(), e.getYMin());
            g = p;
        }
        if (!(g instanceof MultiPath))
            return false;
        MultiPath path = (MultiPath) g;
        boolean closed = path instanceof Polygon;
        Point tap = m.toMapPoint(x, y);
        if (closed && tap != null && ((Polygon) path).contains(tap.getX(), tap.getY()))
            return true;
        double reach = tol + (s instanceof SimpleLineSymbol ? ((SimpleLineSymbol) s).getWidth() / 2 : 0);
        for (int i = 0, start = 0; i < path.getPathCount(); start += path.getPathSize(i++)) {
            int n = path.getPathSize(i);
            for (int j = 0; j < (closed ? n : n - 1); j++) {
                Point a = m.toScreenPoint(path.getPoint(start + j));
                Point b = m.toScreenPoint(path.getPoint(start + (j + 1) % n));
                if (a != null && b != null && distance(x, y, a, b) <= reach)
                    return true;
            }
        }
        return false;
    }

    private static boolean hitMarker(MapView m, Point p, Symbol s, float x, float y, int tol) {
        Point sp = m.toScreenPoint(p);
        if (sp == null)
            return false;
        double w = 0, h = 0, dx = 0, dy = 0;
        if (s instanceof MarkerSymbol) {
            MarkerSymbol ms = (MarkerSymbol) s;
            w = ms.getWidth();
            h = ms.getHeight();
            dx = ms.getOffsetX();
            dy = -ms.getOffsetY();
        } else if (s instanceof TextSymbol && ((TextSymbol) s).getText() != null) {
            w = ((TextSymbol) s).getText().length() * ((TextSymbol) s).getSize();
            h = ((TextSymbol) s).getSize();
        }
        return Math.abs(x - (sp.getX() + dx)) <= w / 2 + tol && Math.abs(y - (sp.getY() + dy)) <= h / 2 + tol;
    }

    private static double distance(double x, double y, Point a, Point b) {
        double vx = b.getX() - a.getX(), vy = b.getY() - a.getY();
        double len = vx * vx + vy * vy;
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.getX()) * vx + (y - a.getY()) * vy) / len));
        return Math.hypot(x - (a.getX() + t * vx), y - (a.getY() + t * vy));
    }
}
