/* Stand-in for the map SDK's polyline: open paths. */
package com.esri.core.geometry;

public class Polyline extends MultiPath {

    @Override
    public Type getType() {
        return Type.POLYLINE;
    }

    @Override
    public int getSegmentCount() {
        int n = 0;
        for (int i = 0; i < getPathCount(); i++)
            n += Math.max(0, getPathSize(i) - 1);
        return n;
    }
}
