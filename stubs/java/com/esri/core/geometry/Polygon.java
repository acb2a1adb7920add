/* Stand-in for the map SDK's polygon: rings, each implicitly closed (the last vertex joins the first). */
package com.esri.core.geometry;

import java.util.List;

public class Polygon extends MultiPath {

    @Override
    public Type getType() {
        return Type.POLYGON;
    }

    @Override
    public int getSegmentCount() {
        int n = 0;
        for (int i = 0; i < getPathCount(); i++)
            n += getPathSize(i) > 1 ? getPathSize(i) : 0;
        return n;
    }

    /** Even-odd test over all rings. */
    public boolean contains(double x, double y) {
        boolean in = false;
        for (List<double[]> ring : paths) {
            for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                double[] a = ring.get(i), b = ring.get(j);
                if ((a[1] > y) != (b[1] > y) && x < (b[0] - a[0]) * (y - a[1]) / (b[1] - a[1]) + a[0])
                    in = !in;
            }
        }
        return in;
    }
}
