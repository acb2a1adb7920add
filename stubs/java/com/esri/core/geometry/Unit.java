/* Stand-in for the map SDK's unit of measure: linear (metres base) or angular (radians base). */
package com.esri.core.geometry;

public class Unit {

    public enum UnitType { LINEAR, ANGULAR }

    public static final int METER = 9001;
    public static final int DEGREE = 9102;

    private final UnitType type;
    private final double toBase;

    Unit(UnitType type, double toBase) {
        this.type = type;
        this.toBase = toBase;
    }

    public static Unit create(int wkid) {
        switch (wkid) {
        case METER: return new Unit(UnitType.LINEAR, 1);
        case DEGREE: return new Unit(UnitType.ANGULAR, Math.PI / 180);
        // Only metres and degrees are known here; the SDK knows more units.
        default: throw new IllegalArgumentException("Unknown unit " + wkid);
        }
    }

    /** The value in this unit expressed in the other; across kinds, on a sphere of the WGS84 radius. */
    public double convert(double value, Unit to) {
        double base = value * toBase;
        if (type != to.type)
            base = type == UnitType.ANGULAR ? base * 6378137.0 : base / 6378137.0;
        return base / to.toBase;
    }
}
