/*
 * Robolectric tests of the map's LocationService. Each test builds a laid-out MapView on one
 * layer, waits for its first status event, starts the service and pushes GPS fixes through the
 * shadowed LocationManager. The assertions follow a fix through projection into the map's spatial
 * reference, the marker and accuracy circle in the service's graphics layer, the registered
 * listener and the auto-pan. They also check a stopped service, an unloaded map and a geographic
 * map. JUnit makes a new instance for each test, so events and told start empty every time.
 */
package com.esri.android.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.symbol.SimpleLineSymbol;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /**
     * A new server for every test, started before it and stopped after it.
     */
    private StandInServer server;
    /**
     * Status events seen by loadedMap's listener: the status itself when the map reports it, or
     * "layer " plus the status for any other source.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Each Location passed to the service's listener, in order; its size counts the fixes that
     * reached the caller.
     */
    private final List<Location> told = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MapView loadedMap(Layer layer) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MapView map = new MapView(app);
        // An explicit 400 by 600 layout gives the view a size, which toScreenPoint, the hit tests
        // and the recentring checks rely on.
        map.layout(0, 0, 400, 600);
        map.setOnStatusChangedListener((source, status) -> events.add(source == map ? status : "layer " + status));
        map.addLayer(layer);
        // Polls at most 200 times with a 20 ms sleep, about 4 s, idling the main looper so queued
        // status callbacks run. It stops at the first event of any kind and returns without
        // asserting, so a map that never loads is still returned.
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return map;
    }

    /**
     * A GPS-provider fix stamped with the current time; the accuracy becomes the radius of the
     * circle the service draws.
     */
    private static Location fix(double lon, double lat, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private void simulate(Location l) {
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // Idling the main looper after the shadow delivers the fix runs any work it queued on the
        // UI thread before the caller asserts.
        lm.simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fixIsProjectedDrawnToldAndFollowed() throws Exception {
        // The tiled service sets up the map, and fixes are expected in wkid 3414, the reference
        // the projection below targets.
        MapView map = loadedMap(new ArcGISTiledMapServiceLayer(server.url() + "/ArcGIS/rest/services/basemap/MapServer"));
        LocationService service = map.getLocationService();
        service.setLocationListener(new LocationListener() {
            public void onLocationChanged(Location location) {
                told.add(location);
            }

            public void onProviderDisabled(String provider) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        });
        service.start();
        assertTrue(service.isStarted());

        // Longitude 103.7771, latitude 1.310225, 20 m accuracy; projected from 4326 to 3414 this
        // lands near x 21743.4, y 32503.6, checked to within one unit.
        simulate(fix(103.7771, 1.310225, 20));
        Point p = service.getPoint();
        Point expected = (Point) GeometryEngine.project(new Point(103.7771, 1.310225), SpatialReference.create(4326),
                SpatialReference.create(3414));
        assertEquals(expected.getX(), p.getX(), 1e-6);
        assertEquals(21743.4, p.getX(), 1);
        assertEquals(32503.6, p.getY(), 1);
        assertEquals(1, told.size());
        // layer and graphicId are read directly: graphicId holds the marker, while the first ID
        // from getGraphicIDs is expected to be the accuracy circle.
        LocationService.LocationGraphicsLayer layer = service.layer;
        assertEquals(p, layer.getGraphic(layer.graphicId).getGeometry());
        Polygon circle = (Polygon) layer.getGraphic(layer.getGraphicIDs()[0]).getGeometry();
        // One ring of 64 vertices, each 20 map units from the marker: the 20 m accuracy is used as
        // the radius unchanged.
        assertEquals(1, circle.getPathCount());
        assertEquals(64, circle.getPointCount());
        for (int i = 0; i < circle.getPointCount(); i++)
            assertEquals(20, Math.hypot(circle.getPoint(i).getX() - p.getX(), circle.getPoint(i).getY() - p.getY()), 1e-6);
        // first fix: auto-pan recentres on it, and the marker is hit where it is drawn
        assertEquals(p, map.getCenter());
        // At the marker's screen point a hit with a 2 pixel tolerance succeeds, and 40 pixels to
        // the right it misses.
        Point screen = map.toScreenPoint(p);
        assertTrue(service.isSymbolFound((float) screen.getX(), (float) screen.getY(), 2));
        assertFalse(service.isSymbolFound((float) screen.getX() + 40, (float) screen.getY(), 2));

        // a fix near the view's edge recentres too; one well inside does not
        map.centerAt(new Point(p.getX() + 550, p.getY()), false);
        // The view now centres 550 units east of the first fix, and this fix, 0.0001 degrees east
        // of it, is still far to the west, so the map recentres on it and the marker moves too.
        simulate(fix(103.7772, 1.310225, 20));
        assertEquals(service.getPoint(), map.getCenter());
        assertEquals(service.getPoint(), layer.getGraphic(layer.graphicId).getGeometry());
        // Only 30 units from the next fix, so that fix leaves the centre where it was; told then
        // holds all three fixes.
        Point inside = new Point(p.getX() + 30, p.getY());
        map.centerAt(inside, false);
        simulate(fix(103.7771, 1.310225, 20));
        assertEquals(inside, map.getCenter());
        assertEquals(3, told.size());

        // After stop the layer is hidden and later fixes no longer reach the listener, so told
        // stays at three.
        service.stop();
        assertFalse(service.isStarted());
        assertFalse(layer.isVisible());
        simulate(fix(103.7775, 1.3105, 20));
        assertEquals(3, told.size());
    }

    @Test
    public void fixesBeforeTheMapLoadsAreDropped() throws Exception {
        // The map is expected never to load from this service; loadedMap still returns after its
        // wait, and the fix is dropped: no point, no location and no graphics.
        MapView map = loadedMap(new ArcGISTiledMapServiceLayer(server.url() + "/ArcGIS/rest/services/nothing/MapServer"));
        LocationService service = map.getLocationService();
        service.start();
        simulate(fix(103.7771, 1.310225, 20));
        assertNull(service.getPoint());
        assertNull(service.getLocation());
        assertEquals(0, service.layer.getGraphicIDs().length);
    }

    @Test
    public void onAGeographicMapTheCircleIsInMetresAndAnySymbolIsDrawn() throws Exception {
        // An anonymous Layer initialised by hand with spatial reference 4326 and a small envelope,
        // so the map works in degrees.
        Layer geographic = new Layer() {
        };
        geographic.initialized(SpatialReference.create(4326), new Envelope(103.76, 1.30, 103.79, 1.32), null);
        LocationService service = loadedMap(geographic).getLocationService();
        // Any Symbol type is accepted, here a line symbol, and the fix is still drawn with it.
        service.setSymbol(new SimpleLineSymbol(Color.RED, 2));
        service.start();
        simulate(fix(103.7771, 1.310225, 20));
        Point p = service.getPoint();
        // In degrees the point is the fix's longitude exactly, with tolerance 0, since nothing is
        // projected.
        assertEquals(103.7771, p.getX(), 0);
        Polygon circle = (Polygon) service.layer.getGraphic(service.layer.getGraphicIDs()[0]).getGeometry();
        // Each vertex lies Math.toDegrees(20 / 6378137.0), about 0.00018 degrees, from the point,
        // checked to 1e-9.
        for (int i = 0; i < circle.getPointCount(); i++)
            assertEquals(Math.toDegrees(20 / 6378137.0), Math.hypot(circle.getPoint(i).getX() - p.getX(), circle.getPoint(i).getY() - p.getY()), 1e-9);
    }
}
