/* Stand-in for the map SDK's base of polylines and polygons: a list of paths of vertices. */
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

public abstract class MultiPath extends Geometry {

    final List<List<double[]>> paths = new ArrayList<>();

    public void startPath(double x, double y) {
        paths.add(new ArrayList<>());
        lineTo(x, y);
    }

    public void lineTo(double x, double y) {
        if (paths.isEmpty())
            paths.add(new ArrayList<>());
        paths.get(paths.size() - 1).add(new double[] { x, y });
    }

    public int getPathCount() {
        return paths.size();
    }

    public int getPathSize(int pathIndex) {
        return paths.get(pathIndex).size();
    }

    public int getPointCount() {
        int n = 0;
        for (List<double[]> path : paths)
            n += path.size();
        return n;
    }

    /** The point at an index counted over all paths. */
    public Point getPoint(int index) {
        for (List<double[]> path : paths) {
            if (index < path.size())
                return new Point(path.get(index)[0], path.get(index)[1]);
            index -= path.size();
        }
        throw new IndexOutOfBoundsException();
    }

    public abstract int getSegmentCount();

    @Override
    public boolean isEmpty() {
        return getPointCount() == 0;
    }

    @Override
    Geometry transform(UnaryOperator<double[]> f) {
        MultiPath m = this instanceof Polygon ? new Polygon() : new Polyline();
        for (List<double[]> path : paths) {
            List<double[]> copy = new ArrayList<>();
            for (double[] p : path)
                copy.add(f.apply(p.clone()));
            m.paths.add(copy);
        }
        return m;
    }

    @Override
    void vertices(Consumer<double[]> c) {
        for (List<double[]> path : paths)
            path.forEach(p -> c.accept(p.clone()));
    }
}
