/* Stand-in for the map SDK's geometry base type: a geometry in map coordinates. */
package com.esri.core.geometry;

public abstract class Geometry {

    public enum Type { POINT, MULTIPOINT, LINE, ENVELOPE, POLYLINE, POLYGON }

    public abstract Type getType();

    public abstract boolean isEmpty();

    /** Copy with every vertex (x, y) replaced by what the function gives for it. */
    abstract Geometry transform(java.util.function.UnaryOperator<double[]> f);

    /** Calls the consumer with every vertex. */
    abstract void vertices(java.util.function.Consumer<double[]> c);
}
