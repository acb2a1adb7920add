/*
 * Stand-in for the map SDK's spatial reference: a well-known id or text. The coordinate system
 * behind an id comes from proj4j's EPSG registry.
 */
package com.esri.core.geometry;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;

public class SpatialReference {

    private static final CRSFactory CRS_FACTORY = new CRSFactory();

    private final int wkid;
    private final String wkt;
    private CoordinateReferenceSystem crs;

    private SpatialReference(int wkid, String wkt) {
        this.wkid = wkid;
        this.wkt = wkt;
    }

    public static SpatialReference create(int wkid) {
        return new SpatialReference(wkid, null);
    }

    public static SpatialReference create(String wkt) {
        return new SpatialReference(0, wkt);
    }

    public int getID() {
        return wkid;
    }

    public String getText() {
        return wkt;
    }

    /** Degrees for a geographic reference, else the linear unit of its projection; null when unknown. */
    public Unit getUnit() {
        CoordinateReferenceSystem c = crs();
        if (c == null)
            return null;
        if (Boolean.TRUE.equals(c.getProjection().isGeographic()))
            return Unit.create(Unit.DEGREE);
        return new Unit(Unit.UnitType.LINEAR, 1 / c.getProjection().getFromMetres());
    }

    /** proj4j's system for the id (web mercator ids 102100 and 102113 as EPSG:3857), or null. */
    CoordinateReferenceSystem crs() {
        if (crs == null && wkid > 0) {
            int code = wkid == 102100 || wkid == 102113 ? 3857 : wkid;
            try {
                crs = CRS_FACTORY.createFromName("EPSG:" + code);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return crs;
    }

    /** Reads {"wkid":N} or {"wkt":"..."}; the parser is on the object's start and ends on its end. */
    public static SpatialReference fromJson(JsonParser parser) throws IOException {
        if (parser.getCurrentToken() != JsonToken.START_OBJECT)
            return null;
        int id = 0;
        String text = null;
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String name = parser.getCurrentName();
            JsonToken t = parser.nextToken();
            if ("wkid".equals(name) && t == JsonToken.VALUE_NUMBER_INT)
                id = parser.getIntValue();
            else if ("wkt".equals(name) && t == JsonToken.VALUE_STRING)
                text = parser.getText();
            else
                parser.skipChildren();
        }
        if (id != 0)
            return create(id);
        return text != null ? create(text) : null;
    }

    void write(JsonGenerator g) throws IOException {
        g.writeStartObject();
        if (wkt != null)
            g.writeStringField("wkt", wkt);
        else
            g.writeNumberField("wkid", wkid);
        g.writeEndObject();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SpatialReference))
            return false;
        SpatialReference s = (SpatialReference) o;
        return s.wkid == wkid && (wkt == null ? s.wkt == null : wkt.equals(s.wkt));
    }

    @Override
    public int hashCode() {
        return wkid * 31 + (wkt == null ? 0 : wkt.hashCode());
    }

    @Override
    public String toString() {
        return wkt != null ? wkt : "wkid " + wkid;
    }
}
