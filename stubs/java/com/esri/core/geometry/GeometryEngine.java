/*
 * Stand-in for the map SDK's geometry engine: projection handed on to proj4j (with its EPSG
 * registry), planar buffers, and the REST geometry JSON format read and written through Jackson.
 */
package com.esri.core.geometry;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public class GeometryEngine {

    private static final CoordinateTransformFactory TRANSFORMS = new CoordinateTransformFactory();
    private static final int CIRCLE_POINTS = 64;

    public static Geometry project(Geometry geometry, SpatialReference from, SpatialReference to) {
        if (geometry == null || from == null || to == null || from.equals(to))
            return geometry;
        CoordinateReferenceSystem src = from.crs(), dst = to.crs();
        if (src == null || dst == null)
            throw new IllegalArgumentException("Cannot project from " + from + " to " + to);
        CoordinateTransform t = TRANSFORMS.createTransform(src, dst);
        return geometry.transform(p -> {
            ProjCoordinate out = t.transform(new ProjCoordinate(p[0], p[1]), new ProjCoordinate());
            return new double[] { out.x, out.y };
        });
    }

    /** Projects a longitude and latitude (WGS84) into the reference. */
    public static Point project(double x, double y, SpatialReference to) {
        return (Point) project(new Point(x, y), SpatialReference.create(4326), to);
    }

    /**
     * The area within the distance of the geometry, in the plane of the reference: the convex hull
     * of circles around its vertices (exact for points, segments, envelopes and convex shapes).
     */
    public static Polygon buffer(Geometry geometry, SpatialReference sr, double distance, Unit unit) {
        Unit srUnit = sr == null ? null : sr.getUnit();
        double d = unit != null && srUnit != null ? unit.convert(distance, srUnit) : distance;
        List<double[]> pts = new ArrayList<>();
        // The library's buffer follows a concave polygon or a bent line around its inward corners.
        // This stub instead fills those corners in, because it returns the convex hull of the
        // circles.
        if (d > 0) {
            geometry.vertices(v -> {
                for (int i = 0; i < CIRCLE_POINTS; i++) {
                    double a = 2 * Math.PI * i / CIRCLE_POINTS;
                    pts.add(new double[] { v[0] + d * Math.cos(a), v[1] + d * Math.sin(a) });
                }
            });
        }
        Polygon polygon = new Polygon();
        for (double[] p : hull(pts)) {
            if (polygon.getPathCount() == 0)
                polygon.startPath(p[0], p[1]);
            else
                polygon.lineTo(p[0], p[1]);
        }
        return polygon;
    }

    /** Monotone chain convex hull, clockwise as REST rings are. */
    private static List<double[]> hull(List<double[]> pts) {
        pts.sort(Comparator.<double[]>comparingDouble(p -> p[0]).thenComparingDouble(p -> p[1]));
        int n = pts.size(), k = 0;
        if (n < 3)
            return pts;
        double[][] h = new double[2 * n][];
        for (int i = 0; i < n; i++) {
            while (k >= 2 && cross(h[k - 2], h[k - 1], pts.get(i)) >= 0)
                k--;
            h[k++] = pts.get(i);
        }
        for (int i = n - 2, lower = k + 1; i >= 0; i--) {
            while (k >= lower && cross(h[k - 2], h[k - 1], pts.get(i)) >= 0)
                k--;
            h[k++] = pts.get(i);
        }
        List<double[]> out = new ArrayList<>();
        for (int i = 0; i < k - 1; i++)
            out.add(h[i]);
        return out;
    }

    private static double cross(double[] o, double[] a, double[] b) {
        return (a[0] - o[0]) * (b[1] - o[1]) - (a[1] - o[1]) * (b[0] - o[0]);
    }

    /**
     * Reads a REST geometry ({x,y}, {xmin,ymin,xmax,ymax}, {points}, {paths} or {rings}, with an
     * optional spatialReference); the parser is on the object's start and ends on its end.
     */
    public static MapGeometry jsonToGeometry(JsonParser parser) throws IOException {
        if (parser.getCurrentToken() != JsonToken.START_OBJECT)
            return null;
        Geometry geometry = null;
        SpatialReference sr = null;
        double[] xy = { Double.NaN, Double.NaN };
        double[] box = { Double.NaN, Double.NaN, Double.NaN, Double.NaN };
        String[] boxKeys = { "xmin", "ymin", "xmax", "ymax" };
        boolean point = false, envelope = false;
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String name = parser.getCurrentName();
            parser.nextToken();
            if ("spatialReference".equals(name)) {
                sr = SpatialReference.fromJson(parser);
            } else if ("x".equals(name) || "y".equals(name)) {
                point = true;
                xy["x".equals(name) ? 0 : 1] = number(parser);
            } else if (indexOf(boxKeys, name) >= 0) {
                envelope = true;
                box[indexOf(boxKeys, name)] = number(parser);
            } else if ("points".equals(name)) {
                MultiPoint m = new MultiPoint();
                for (double[] p : readPath(parser, false))
                    m.add(p[0], p[1]);
                geometry = m;
            } else if ("paths".equals(name) || "rings".equals(name)) {
                MultiPath m = "rings".equals(name) ? new Polygon() : new Polyline();
                while (parser.nextToken() == JsonToken.START_ARRAY) {
                    List<double[]> path = readPath(parser, m instanceof Polygon);
                    for (int i = 0; i < path.size(); i++) {
                        if (i == 0)
                            m.startPath(path.get(i)[0], path.get(i)[1]);
                        else
                            m.lineTo(path.get(i)[0], path.get(i)[1]);
                    }
                }
                geometry = m;
            } else {
                parser.skipChildren();
            }
        }
        if (geometry == null && envelope)
            geometry = new Envelope(box[0], box[1], box[2], box[3]);
        else if (geometry == null && point)
            geometry = new Point(xy[0], xy[1]);
        return new MapGeometry(geometry, sr);
    }

    private static int indexOf(String[] keys, String name) {
        for (int i = 0; i < keys.length; i++)
            if (keys[i].equals(name))
                return i;
        return -1;
    }

    private static double number(JsonParser parser) throws IOException {
        JsonToken t = parser.getCurrentToken();
        if (t == JsonToken.VALUE_NUMBER_INT || t == JsonToken.VALUE_NUMBER_FLOAT)
            return parser.getDoubleValue();
        return Double.NaN;
    }

    /** Reads [[x,y,...],...] from its start to its end; a ring's closing vertex equal to the first is dropped. */
    private static List<double[]> readPath(JsonParser parser, boolean ring) throws IOException {
        List<double[]> path = new ArrayList<>();
        while (parser.nextToken() == JsonToken.START_ARRAY) {
            double[] p = new double[2];
            int i = 0;
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                if (i < 2)
                    p[i] = number(parser);
                i++;
            }
            path.add(p);
        }
        int n = path.size();
        if (ring && n > 2 && path.get(0)[0] == path.get(n - 1)[0] && path.get(0)[1] == path.get(n - 1)[1])
            path.remove(n - 1);
        return path;
    }

    /** Writes the geometry in the REST format, with the reference when it has an id or text. */
    public static String geometryToJson(SpatialReference sr, Geometry geometry) throws IOException {
        StringWriter w = new StringWriter();
        JsonGenerator g = new JsonFactory().createJsonGenerator(w);
        g.writeStartObject();
        if (geometry instanceof Point) {
            Point p = (Point) geometry;
            writeNumber(g, "x", p.getX());
            writeNumber(g, "y", p.getY());
        } else if (geometry instanceof Envelope) {
            Envelope e = (Envelope) geometry;
            writeNumber(g, "xmin", e.getXMin());
            writeNumber(g, "ymin", e.getYMin());
            writeNumber(g, "xmax", e.getXMax());
            writeNumber(g, "ymax", e.getYMax());
        } else if (geometry instanceof MultiPoint) {
            g.writeArrayFieldStart("points");
            writePath(g, ((MultiPoint) geometry).points, false);
            g.writeEndArray();
        } else if (geometry instanceof MultiPath) {
            boolean rings = geometry instanceof Polygon;
            g.writeArrayFieldStart(rings ? "rings" : "paths");
            for (List<double[]> path : ((MultiPath) geometry).paths) {
                g.writeStartArray();
                writePath(g, path, rings);
                g.writeEndArray();
            }
            g.writeEndArray();
        }
        if (sr != null && (sr.getID() > 0 || sr.getText() != null)) {
            g.writeFieldName("spatialReference");
            sr.write(g);
        }
        g.writeEndObject();
        g.close();
        return w.toString();
    }

    private static void writeNumber(JsonGenerator g, String name, double v) throws IOException {
        if (Double.isNaN(v))
            g.writeStringField(name, "NaN");
        else
            g.writeNumberField(name, v);
    }

    private static void writePath(JsonGenerator g, List<double[]> path, boolean close) throws IOException {
        for (double[] p : path) {
            g.writeStartArray();
            g.writeNumber(p[0]);
            g.writeNumber(p[1]);
            g.writeEndArray();
        }
        if (close && !path.isEmpty()) {
            g.writeStartArray();
            g.writeNumber(path.get(0)[0]);
            g.writeNumber(path.get(0)[1]);
            g.writeEndArray();
        }
    }
}
