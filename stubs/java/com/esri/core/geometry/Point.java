/* Stand-in for the map SDK's point geometry; an empty point has NaN coordinates. */
package com.esri.core.geometry;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

public class Point extends Geometry {

    private double x = Double.NaN;
    private double y = Double.NaN;

    public Point() {
    }

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public Type getType() {
        return Type.POINT;
    }

    @Override
    public boolean isEmpty() {
        return Double.isNaN(x) || Double.isNaN(y);
    }

    @Override
    Geometry transform(UnaryOperator<double[]> f) {
        if (isEmpty())
            return new Point();
        double[] p = f.apply(new double[] { x, y });
        return new Point(p[0], p[1]);
    }

    @Override
    void vertices(Consumer<double[]> c) {
        if (!isEmpty())
            c.accept(new double[] { x, y });
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Point && Double.compare(((Point) o).x, x) == 0 && Double.compare(((Point) o).y, y) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 + Double.hashCode(y);
    }

    @Override
    public String toString() {
        return "Point[" + x + ", " + y + "]";
    }
}
