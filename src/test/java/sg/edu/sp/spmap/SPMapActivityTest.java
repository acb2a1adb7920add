/*
 * Tests the main map screen under Robolectric, using the server and static resets from
 * AppTestBase. Each test covers one area: launch, places and categories, and the initial extent;
 * the no-network dialog; deep links; and tapping a pin, its callout and the callout button. Others
 * cover the location button, compass-driven rotation and the exit dialog. Helpers read pins from
 * the static graphics layer, send taps, count analytics launch hits and compare projected points.
 * pins() is also used by CategoriesTest.
 */
package sg.edu.sp.spmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class SPMapActivityTest extends AppTestBase {

	/**
	 * Expected longitude and latitude points are projected into this reference so they can be
	 * compared with the map's extent and centre.
	 */
	static final SpatialReference SVY21 = SpatialReference.create(3414);

	/**
	 * Returns the "identity" attribute of each graphic in the order getGraphicIDs gives.
	 */
	static List<String> pins() {
		List<String> ids = new ArrayList<>();
		for (int id : SPMapActivity.graphicsLayer.getGraphicIDs())
			ids.add((String) SPMapActivity.graphicsLayer.getGraphic(id).getAttributeValue("identity"));
		return ids;
	}

	/**
	 * Sends a down and an up at one spot 50 ms apart, then settles so work the tap posted has run
	 * before any assertion.
	 */
	static void tap(MapView map, double x, double y) {
		long t = SystemClock.uptimeMillis();
		map.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) x, (float) y, 0));
		map.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, (float) x, (float) y, 0));
		settle();
	}

	static int launchEvents() {
		Tracker t = GoogleAnalytics.getInstance(null).getDefaultTracker();
		// A missing default tracker counts as zero hits, so the count taken before the first
		// launch still works.
		return t == null ? 0 : (int) t.getHits().stream().filter(h -> h.contains("AppLaunch")).count();
	}

	static void assertNear(Point expected, Point actual) {
		assertEquals(expected.getX(), actual.getX(), 0.5);
		// The half-unit tolerance absorbs rounding in projection and extent math.
		assertEquals(expected.getY(), actual.getY(), 0.5);
	}

	@Test
	public void launchReadsPlacesAndShowsCampus() throws Exception {
		Field first = SPMapActivity.class.getDeclaredField("appFirstTime");
		first.setAccessible(true);
		// appFirstTime is a private static field, so reflection clears it before launching.
		first.setBoolean(null, false);
		int before = launchEvents();
		SPMapActivity a = launch(null).get();
		assertEquals(12, SPMapActivity.locations.size());
		assertArrayEquals(new String[] { "AED - Automated External Defibrillator", "Acad Schools", "Car Parks",
				"Dining", "Lecture Theatres", "Libraries", "Sports Facilities" }, SPMapActivity.categories);
		assertTrue(a.map.getLayers()[0] instanceof ArcGISTiledMapServiceLayer);
		assertEquals(3414, a.map.getSpatialReference().getID());
		Envelope e = a.map.getExtent();
		assertNear(GeometryEngine.project(103.7771, 1.310225, SVY21), e.getCenter());
		// The shorter side of the extent is 600 map units, give or take 1.
		assertEquals(600, Math.min(e.getWidth(), e.getHeight()), 1);
		launch(null);
		// Two launches add exactly one AppLaunch hit.
		assertEquals(before + 1, launchEvents());
	}

	@Test
	public void serverDownShowsNoNetwork() throws Exception {
		// nothing listens on port 1 of this machine
		System.setProperty("http.proxyPort", "1");
		// buildActivity is used instead of launch because launch would wait for a map load that
		// cannot happen without the server.
		Robolectric.buildActivity(SPMapActivity.class).setup();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Network", shadowOf(d).getTitle());
		// setUpApp emptied locations, so an empty list here means nothing was read.
		assertTrue(SPMapActivity.locations.isEmpty());
	}

	@Test
	public void deepLinkShowsPinAndCallout() throws Exception {
		SPMapActivity a = launch("spmap://SBiz").get();
		assertEquals(List.of("spbusinessschool"), pins());
		assertTrue(a.callout.isShowing());
		assertEquals("School of Business", ((TextView) a.content.findViewById(SPMapActivity.TITLE_ID)).getText());
		// The map is centred on the linked place, not on the campus start point.
		assertNear(GeometryEngine.project(103.7752, 1.3092, SVY21), a.map.getCenter());
	}

	@Test
	public void tapOnPinShowsCalloutAndItsButtonOpensPhoto() throws Exception {
		SPMapActivity a = launch("spmap://Library").get();
		// A tap at the corner, away from the pin, opens no callout.
		tap(a.map, 5, 5);
		assertFalse(a.callout.isShowing());
		Graphic pin = SPMapActivity.graphicsLayer.getGraphic(SPMapActivity.graphicsLayer.getGraphicIDs()[0]);
		Point p = a.map.toScreenPoint((Point) pin.getGeometry());
		// A tap 3 pixels right of and above the pin's screen point still hits it.
		tap(a.map, p.getX() + 3, p.getY() - 3);
		assertTrue(a.callout.isShowing());
		assertEquals("Library", ((TextView) a.content.findViewById(SPMapActivity.TITLE_ID)).getText());
		assertEquals("Block T5", ((TextView) a.content.findViewById(SPMapActivity.SUBTITLE_ID)).getText());
		ImageView icon = a.content.findViewById(SPMapActivity.IMAGE_ID);
		// The callout icon is the drawable of the place's category.
		assertEquals(R.drawable.libraries, shadowOf(icon.getDrawable()).getCreatedFromResId());
		a.bubbleBtn.performClick();
		Intent photo = shadowOf(a).getNextStartedActivity();
		assertEquals(SPPhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("library", photo.getStringExtra("identity"));
	}

	@Test
	public void locationButtonRecentresOnLatestFix() throws Exception {
		SPMapActivity a = launch(null).get();
		a.location.performClick();
		// Before any fix arrives, the button only shows this toast.
		assertEquals("Location is not available. Turn on GPS", ShadowToast.getTextOfLatestToast());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(1.3110);
		fix.setLongitude(103.7770);
		fix.setAccuracy(25);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		settle();
		// The simulated fix is stored as locx for longitude and locy for latitude.
		assertEquals(103.7770, SPMapActivity.locx, 0);
		assertEquals(1.3110, SPMapActivity.locy, 0);
		a.location.performClick();
		assertNear(GeometryEngine.project(103.7770, 1.3110, SVY21), a.map.getCenter());
		// after a walk, the button goes to where the device is now
		fix.setLongitude(103.7780);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		settle();
		a.location.performClick();
		// Moved 0.001 degrees east, the second click centres on the new fix instead of the first.
		assertNear(GeometryEngine.project(103.7780, 1.3110, SVY21), a.map.getCenter());
	}

	@Test
	public void directionFollowsCompass() throws Exception {
		launch(null);
		// The first launch finds no orientation sensor; one is added and the app launched again so
		// it can register.
		assertEquals("No ORIENTATION Sensor", ShadowToast.getTextOfLatestToast());
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(compass);
		ActivityController<SPMapActivity> c = launch(null);
		SPMapActivity a = c.get();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] { 45, 0, 0 }).build());
		// Compass readings leave the map unrotated while direction mode is off.
		assertEquals(0, a.map.getRotationAngle(), 0);
		a.addrotation.performClick();
		assertEquals("Direction ON", ShadowToast.getTextOfLatestToast());
		// Turning direction mode on applies the last reading, 45, at once.
		assertEquals(45, a.map.getRotationAngle(), 0);
		assertEquals(R.drawable.headingon, shadowOf(a.addrotation.getDrawable()).getCreatedFromResId());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] { 90, 0, 0 }).build());
		assertEquals(90, a.map.getRotationAngle(), 0);
		// paused, the map hears no compass; resumed, it follows again
		c.pause();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] { 120, 0, 0 }).build());
		assertEquals(90, a.map.getRotationAngle(), 0);
		c.resume();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] { 135, 0, 0 }).build());
		assertEquals(135, a.map.getRotationAngle(), 0);
		a.addrotation.performClick();
		assertEquals("Direction OFF", ShadowToast.getTextOfLatestToast());
		// Turning it off resets the rotation to 0 instead of keeping the last heading.
		assertEquals(0, a.map.getRotationAngle(), 0);
		assertEquals(R.drawable.headingoff, shadowOf(a.addrotation.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void backAsksAndYesFinishes() throws Exception {
		SPMapActivity a = launch(null).get();
		// Back does not finish straight away; it first shows a confirm dialog.
		a.onBackPressed();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit SP Map?", shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Settling runs the work posted by the Yes click before finishing is checked.
		settle();
		assertTrue(a.isFinishing());
	}
}
