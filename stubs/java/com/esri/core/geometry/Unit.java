/* Stand-in for the map SDK's unit of measure: linear (metres base) or angular (radians base). */
package com.esri.core.geometry;

public class Unit {

    public enum UnitType { LINEAR, ANGULAR }

    public static final int METER = 9001, FOOT = 9002, KILOMETER = 9036, RADIAN = 9101, DEGREE = 9102;

    private final int wkid;
    private final String name;
    private final UnitType type;
    private final double toBase;

    Unit(int wkid, String name, UnitType type, double toBase) {
        this.wkid = wkid;
        this.name = name;
        this.type = type;
        this.toBase = toBase;
    }

    public static Unit create(int wkid) {
        switch (wkid) {
        case METER: return new Unit(wkid, "Meter", UnitType.LINEAR, 1);
        case FOOT: return new Unit(wkid, "Foot", UnitType.LINEAR, 0.3048);
        case KILOMETER: return new Unit(wkid, "Kilometer", UnitType.LINEAR, 1000);
        case RADIAN: return new Unit(wkid, "Radian", UnitType.ANGULAR, 1);
        case DEGREE: return new Unit(wkid, "Degree", UnitType.ANGULAR, Math.PI / 180);
        default: throw new IllegalArgumentException("Unknown unit " + wkid);
        }
    }

    public int getID() {
        return wkid;
    }

    public String getName() {
        return name;
    }

    /** The value in this unit expressed in the other; across kinds, on a sphere of the WGS84 radius. */
    public double convert(double value, Unit to) {
        double base = value * toBase;
        if (type != to.type)
            base = type == UnitType.ANGULAR ? base * 6378137.0 : base / 6378137.0;
        return base / to.toBase;
    }

    @Override
    public String toString() {
        return name;
    }
}
