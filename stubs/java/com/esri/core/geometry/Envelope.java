/* Stand-in for the map SDK's envelope: an axis-aligned rectangle; empty when its bounds are NaN. */
package com.esri.core.geometry;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

public class Envelope extends Geometry {

    private double xmin = Double.NaN, ymin = Double.NaN, xmax = Double.NaN, ymax = Double.NaN;

    public Envelope() {
    }

    public Envelope(double xmin, double ymin, double xmax, double ymax) {
        setCoords(xmin, ymin, xmax, ymax);
    }

    public Envelope(Point center, double width, double height) {
        this(center.getX() - width / 2, center.getY() - height / 2, center.getX() + width / 2,
                center.getY() + height / 2);
    }

    public void setCoords(double x1, double y1, double x2, double y2) {
        xmin = Math.min(x1, x2);
        ymin = Math.min(y1, y2);
        xmax = Math.max(x1, x2);
        ymax = Math.max(y1, y2);
    }

    public double getXMin() {
        return xmin;
    }

    public double getYMin() {
        return ymin;
    }

    public double getXMax() {
        return xmax;
    }

    public double getYMax() {
        return ymax;
    }

    public double getWidth() {
        return xmax - xmin;
    }

    public double getHeight() {
        return ymax - ymin;
    }

    public Point getCenter() {
        return isEmpty() ? new Point() : new Point((xmin + xmax) / 2, (ymin + ymax) / 2);
    }

    @Override
    public Type getType() {
        return Type.ENVELOPE;
    }

    @Override
    public boolean isEmpty() {
        return Double.isNaN(xmin) || Double.isNaN(ymin) || Double.isNaN(xmax) || Double.isNaN(ymax);
    }

    /** The bounds of the four transformed corners. */
    @Override
    Geometry transform(UnaryOperator<double[]> f) {
        if (isEmpty())
            return new Envelope();
        double[][] c = { f.apply(new double[] { xmin, ymin }), f.apply(new double[] { xmin, ymax }),
                f.apply(new double[] { xmax, ymin }), f.apply(new double[] { xmax, ymax }) };
        Envelope e = new Envelope(c[0][0], c[0][1], c[0][0], c[0][1]);
        for (double[] p : c)
            e.setCoords(Math.min(e.xmin, p[0]), Math.min(e.ymin, p[1]), Math.max(e.xmax, p[0]), Math.max(e.ymax, p[1]));
        return e;
    }

    @Override
    void vertices(Consumer<double[]> c) {
        if (isEmpty())
            return;
        c.accept(new double[] { xmin, ymin });
        c.accept(new double[] { xmin, ymax });
        c.accept(new double[] { xmax, ymax });
        c.accept(new double[] { xmax, ymin });
    }

    @Override
    public String toString() {
        return "Envelope[" + xmin + ", " + ymin + ", " + xmax + ", " + ymax + "]";
    }
}
