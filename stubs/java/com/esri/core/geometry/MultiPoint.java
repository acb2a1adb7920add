/* Stand-in for the map SDK's multipoint geometry. */
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

public class MultiPoint extends Geometry {

    final List<double[]> points = new ArrayList<>();

    public void add(double x, double y) {
        points.add(new double[] { x, y });
    }

    public int getPointCount() {
        return points.size();
    }

    public Point getPoint(int index) {
        double[] p = points.get(index);
        return new Point(p[0], p[1]);
    }

    @Override
    public Type getType() {
        return Type.MULTIPOINT;
    }

    @Override
    public boolean isEmpty() {
        return points.isEmpty();
    }

    @Override
    Geometry transform(UnaryOperator<double[]> f) {
        MultiPoint m = new MultiPoint();
        for (double[] p : points)
            m.points.add(f.apply(p.clone()));
        return m;
    }

    @Override
    void vertices(Consumer<double[]> c) {
        points.forEach(p -> c.accept(p.clone()));
    }
}
