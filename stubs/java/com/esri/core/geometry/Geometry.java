/* Stand-in for the map SDK's geometry base type: a geometry in map coordinates. */
package com.esri.core.geometry;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

public abstract class Geometry {

    public enum Type { POINT, MULTIPOINT, ENVELOPE, POLYLINE, POLYGON }

    public abstract Type getType();

    public abstract boolean isEmpty();

    /** Copy with every vertex (x, y) replaced by what the function gives for it. */
    abstract Geometry transform(UnaryOperator<double[]> f);

    /** Calls the consumer with every vertex. */
    abstract void vertices(Consumer<double[]> c);
}
