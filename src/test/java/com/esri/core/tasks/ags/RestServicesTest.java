/*
 * Tests of the geocode, identify and description tasks, and of how HTTP errors and redirects reach
 * callers, against a StandInServer shared by the class. Most tests call a task and compare the
 * parsed result with the server's data. answering opens a second, minimal server on a loopback
 * socket that sends one fixed reply to every connection; it is used to check that a 302 is
 * followed to its Location.
 */
package com.esri.core.tasks.ags;

import static org.junit.Assert.*;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.mapservice.requests.LayerInfoTask;
import com.esri.core.internal.mapservice.requests.ResourceInfoTask;
import com.esri.core.internal.mapservice.requests.ServiceInfoTask;
import com.esri.core.internal.model.LayerInfo;
import com.esri.core.internal.model.ResourceInfo;
import com.esri.core.internal.model.ServiceInfo;
import com.esri.core.io.EsriServiceException;
import com.esri.core.tasks.ags.geocode.Locator;
import com.esri.core.tasks.ags.geocode.LocatorGeocodeResult;
import com.esri.core.tasks.ags.geocode.LocatorReverseGeocodeResult;
import com.esri.core.tasks.ags.geocode.LocatorServiceInfo;
import com.esri.core.tasks.ags.identify.IdentifyParameters;
import com.esri.core.tasks.ags.identify.IdentifyResult;
import com.esri.core.tasks.ags.identify.IdentifyTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/** Locator, IdentifyTask, the info tasks and service errors against the stand-in server. */
public class RestServicesTest {

	private static StandInServer server;
	private static String services;
	/** Food Court 1 in EPSG:3414. */
	private static final double FX = 21620.982, FY = 32534.022;

	@BeforeClass
	public static void start() throws Exception {
		server = StandInServer.start(0);
		services = server.url() + "/ArcGIS/rest/services";
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/** A server on a free port that answers each connection with the response given and notes its first byte. */
	static ServerSocket answering(String response, List<Integer> firstBytes) throws IOException {
		// Port 0 lets the system pick a free port, read back by getLocalPort; binding to loopback
		// keeps it local.
		ServerSocket fake = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			// The loop ends once the socket is closed: accept then throws, the catch swallows it
			// and the condition is checked again.
			while (!fake.isClosed()) {
				try (Socket s = fake.accept()) {
					// Reads time out after 5 s, so a silent client cannot stall the loop.
					s.setSoTimeout(5000);
					firstBytes.add(s.getInputStream().read());
					s.getOutputStream().write(response.getBytes(StandardCharsets.UTF_8));
					// Shutting output marks the end of the reply, and the rest of the request is
					// read and discarded until the client closes.
					s.shutdownOutput();
					s.getInputStream().transferTo(OutputStream.nullOutputStream());
				} catch (IOException e) {
					// on to the next connection
				}
			}
		});
		// A daemon thread does not keep the JVM alive if a socket is left open.
		t.setDaemon(true);
		t.start();
		return fake;
	}

	@Test
	public void locatorGeocodesReverseGeocodesAndDescribes() throws Exception {
		Locator locator = new Locator(services + "/campus/GeocodeServer");
		LocatorServiceInfo info = locator.getInfo();
		assertEquals("Address", info.getAddressFields().get(0).getName());
		assertEquals(4326, info.getSpatialReference().getID());
		assertEquals("80", info.getLocatorProperties().get("MinimumMatchScore"));
		// xmin must not be among the locator properties.
		assertFalse(info.getLocatorProperties().containsKey("xmin"));

		// Out fields Postal and Score, results in wkid 3414; the attributes then hold exactly
		// those fields, as strings.
		List<LocatorGeocodeResult> found = locator.geocode(Map.of("Address", "500 Dover Road"),
				Arrays.asList("Postal", "Score"), 3414);
		assertEquals(2, found.size());
		LocatorGeocodeResult best = found.get(0);
		assertEquals("500 Dover Road, Singapore 139651", best.getAddress());
		assertEquals(100, best.getScore());
		assertEquals(Map.of("Postal", "139651", "Score", "100"), best.getAttributes());
		assertEquals(3414, best.getSpatialReference().getID());
		assertEquals(21683, best.getLocation().getX(), 5);
		assertEquals(67, found.get(1).getScore());
		// The overload without a spatial reference, with null out fields, gives no attributes.
		assertTrue(locator.geocode(Map.of("Address", "Dover Road"), null).get(0).getAttributes().isEmpty());

		// At a distance of 50 an address is found; at 5 the service answers 500 with its message.
		LocatorReverseGeocodeResult near = locator.reverseGeocode(new Point(103.7767, 1.3100), 50);
		assertEquals("500 Dover Road", near.getAddressFields().get("Address"));
		assertEquals(1.3099, near.getLocation().getY(), 1e-9);
		try {
			locator.reverseGeocode(new Point(103.7767, 1.3100), 5);
			fail();
		} catch (EsriServiceException e) {
			assertEquals(500, e.getCode());
			assertTrue(e.getMessage().contains("Unable to find address"));
		}
	}

	@Test
	public void identifyFindsPlacesWithinTheTolerance() throws Exception {
		String url = services + "/basemap/MapServer";
		Envelope extent = new Envelope(new Point(FX, FY), 600, 600);
		// The point lies 3 units east and 3 south of Food Court 1 and still hits it; the geometry
		// comes back at the place's own x.
		IdentifyParameters p = new IdentifyParameters(null, new Point(FX + 3, FY - 3), extent,
				SpatialReference.create(3414), null, 600, 600, 96, true);
		IdentifyResult[] hits = new IdentifyTask(url).execute(p);
		assertEquals(1, hits.length);
		assertEquals("Food Court 1", hits[0].getValue());
		assertEquals("Dining", hits[0].getAttributes().get("CATEGORY"));
		assertEquals(FX, ((Point) hits[0].getGeometry()).getX(), 1e-6);

		// a polygon with many vertices makes the request too long for a GET: it is posted
		Polygon ring = new Polygon();
		// 120 vertices on a circle of radius 150 around Food Court 1.
		for (int i = 0; i < 120; i++) {
			double a = 2 * Math.PI * i / 120;
			if (i == 0)
				ring.startPath(FX + 150 * Math.cos(a), FY + 150 * Math.sin(a));
			else
				ring.lineTo(FX + 150 * Math.cos(a), FY + 150 * Math.sin(a));
		}
		p.setGeometry(ring);
		p.setReturnGeometry(false);
		IdentifyResult[] inRing = new IdentifyTask(url).execute(p);
		// Four places fall inside the ring, and with returnGeometry off none of them carries a
		// geometry.
		assertEquals(4, inRing.length);
		assertNull(inRing[0].getGeometry());
	}

	@Test
	public void identifyValidatesItsParameters() throws Exception {
		String url = services + "/basemap/MapServer";
		Envelope extent = new Envelope(new Point(FX, FY), 600, 600);
		Point at = new Point(FX, FY);
		// Each row holds the URL, whether a geometry and an extent are given, the image width, and
		// text the error must contain.
		String[][] cases = {
				{ null, "point", "extent", "600", "URL of a service" },
				{ url, null, "extent", "600", "geometry must be provided" },
				{ url, "point", null, "600", "extent must be provided" },
				{ url, "point", "extent", "0", "greater than 0" } };
		for (String[] c : cases) {
			// The image width is parsed from the row, and 0 must be refused.
			IdentifyParameters p = new IdentifyParameters(null, c[1] == null ? null : at,
					c[2] == null ? null : extent, null, null, Integer.parseInt(c[3]), 600, 96, true);
			try {
				new IdentifyTask(c[0]).execute(p);
				// fail names the case, so a missing exception shows which row passed.
				fail(c[4]);
			} catch (EsriServiceException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(c[4]));
			}
		}
	}

	@Test
	public void infoTasksReadTheDescriptions() throws Exception {
		ServiceInfo service = new ServiceInfoTask(services + "/basemap/MapServer").execute();
		assertEquals(3414, service.getSpatialReference().getID());
		assertTrue(service.isTiled());
		assertEquals("Campus places", service.getLayers().get(0).getName());
		assertTrue(service.getFullExtent().getWidth() > 2000);

		LayerInfo layer = new LayerInfoTask(services + "/basemap/MapServer/0").execute();
		// The layer keeps the URL it was read from.
		assertEquals(services + "/basemap/MapServer/0", layer.getUrl());
		assertEquals("TYPE", layer.getTypeIdField());
		assertEquals("NAME", layer.getFields()[1].getName());
		assertEquals("Dining", layer.getTypes()[1].getName());
		assertEquals(2, layer.getTypes()[1].getId());

		ResourceInfo root = new ResourceInfoTask(services).execute();
		assertTrue(root.getFolders().contains("Secured"));
		assertEquals(services + "/basemap/MapServer", root.getServices().get(0).getUrl());
	}

	@Test
	public void redirectIsFollowedToItsLocation() throws Exception {
		String to = services + "/campus/GeocodeServer?f=json";
		// The reply is a 302 whose Location is the geocode description on the main server;
		// Content-Length 0 and Connection close let the client finish with it at once.
		try (ServerSocket fake = answering("HTTP/1.1 302 Found\r\nLocation: " + to + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n",
				new ArrayList<>())) {
			// The Locator points at the answering port, so its info can only arrive by following
			// the redirect.
			Locator moved = new Locator("http://127.0.0.1:" + fake.getLocalPort() + "/ArcGIS/rest/services/campus/GeocodeServer");
			assertEquals("Address", moved.getInfo().getAddressFields().get(0).getName());
		}
	}

	@Test
	public void errorBodyReachesTheCallerWithItsCode() throws Exception {
		try {
			// Layer 7 is not in the service: the 400 and its message reach the caller, and an
			// unknown service gives 404.
			new LayerInfoTask(services + "/basemap/MapServer/7").execute();
			fail();
		} catch (EsriServiceException e) {
			assertEquals(400, e.getCode());
			assertTrue(e.getMessage().contains("Layer 7 does not exist"));
		}
		try {
			new ServiceInfoTask(services + "/nowhere/MapServer").execute();
			fail();
		} catch (EsriServiceException e) {
			assertEquals(404, e.getCode());
		}
	}
}
