/*
 * Robolectric tests of PopupView's media gallery and attachment downloads, and of the executor
 * pools that downloads run on. setUp starts a StandInServer and points the standard http proxy
 * properties at it, so plain-http requests to the hosts in the media URLs reach it. tearDown
 * clears them again. The UI tests build the view inside a real Activity. They then alternate
 * between asking the gallery's adapter or sending touches and idling the main looper through
 * await, until the background loads have landed.
 */
package com.esri.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.esri.android.map.PopupView.AttachmentDownloadStatus;
import com.esri.android.util.MapUtils;
import com.esri.core.internal.mapservice.requests.AttachmentParams;
import com.esri.core.internal.mapservice.requests.LayerInfoTask;
import com.esri.core.internal.mapservice.requests.QueryAttachmentsTask;
import com.esri.core.internal.pool.ExecutorPools;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.Graphic;
import com.esri.core.map.popup.PopupImageMediaValue;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.map.popup.PopupInfoUtil;
import com.esri.core.map.popup.PopupMediaInfo;
import com.esri.core.map.popup.PopupMediaInfo.MEDIA_TYPE;
import com.esri.core.map.popup.PopupMediaValue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.achartengine.GraphicalView;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PopupViewTest {
	StandInServer server;
	Activity activity;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
		// HttpURLConnection reads these properties when it picks a proxy; they are JVM-wide, which
		// is why tearDown clears them.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// setup() drives the Activity through create, start and resume, giving the views a window
		// to be laid out in.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/**
	 * One media entry of the given type; the title and the value may hold {FIELD} templates filled
	 * from the feature.
	 */
	static PopupMediaInfo media(MEDIA_TYPE type, String title, PopupMediaValue value) {
		PopupMediaInfo m = new PopupMediaInfo();
		m.setType(type);
		m.setTitle(title);
		m.setValue(value);
		return m;
	}

	/**
	 * A chart value naming the feature fields whose numbers become the slices.
	 */
	static PopupMediaValue chartOf(String... fields) {
		PopupMediaValue v = new PopupMediaValue();
		v.setFields(fields);
		return v;
	}

	/** Runs the UI thread's work until done, for 10 s at most. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Each round sleeps 50 ms and then idles the main looper, so callbacks posted by
		// background loads run. The final assert makes a timeout fail the test instead of letting
		// it go on with half-loaded items.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static void tap(PopupView.MediaGallery gallery, float x, float y) {
		// Down and up share one down time, the up 50 ms later at the same point: a short press
		// with no movement.
		long t = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void select(PopupView.MediaGallery gallery, int position) {
		// Idling after setSelection lets the selection change and layout run before the next tap
		// measures the gallery.
		gallery.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void galleryShowsEachItemAsTheAdapterDecidesAndHandlesTaps() throws Exception {
		PopupImageMediaValue photo = new PopupImageMediaValue();
		photo.setSourceURL("http://maps.campus.example/photos/{PHOTO}");
		photo.setLinkURL("http://maps.campus.example/panorama/{PANORAMA}.html");
		PopupInfo info = new PopupInfo();
		// Four items: a photo whose source and link are templates, an image with no URL, a chart
		// over two numeric fields, and a chart over the text field NAME, which must be reported as
		// invalid.
		info.setMediaInfos(List.of(media(MEDIA_TYPE.IMAGE, "{NAME}", photo), media(MEDIA_TYPE.IMAGE, "Plan", new PopupImageMediaValue()),
				media(MEDIA_TYPE.PIECHART, "People", chartOf("STAFF", "STUDENTS")), media(MEDIA_TYPE.PIECHART, "Bad", chartOf("NAME"))));
		// The attributes fill the templates: {NAME} gives the title Library, {PHOTO} the file name
		// and {PANORAMA} the link page. STAFF 1 and STUDENTS 3 are the chart values.
		Graphic feature = new Graphic(null, null, Map.of("NAME", "Library", "PHOTO", "library.png", "PANORAMA", "engineering", "STAFF", 1, "STUDENTS", 3), null);
		PopupView view = new PopupView(activity, info, feature);
		activity.setContentView(view);
		view.showMedia();
		// The section's children are read by position: 0 is the title, 3 the gallery and 4 the
		// label that taps update.
		ViewGroup section = (ViewGroup) view.getChildAt(0);
		PopupView.MediaGallery gallery = (PopupView.MediaGallery) section.getChildAt(3);
		TextView label = (TextView) section.getChildAt(4);
		Adapter adapter = gallery.getAdapter();

		// Before the photo arrives, position 0 is a container showing a ProgressBar.
		assertTrue(((ViewGroup) adapter.getView(0, null, gallery)).getChildAt(0) instanceof ProgressBar);
		assertEquals("Library", ((TextView) section.getChildAt(0)).getText().toString());
		assertEquals("No URL provided", ((TextView) adapter.getView(1, null, gallery)).getText().toString());
		// Asking for positions 2 and 3 builds those items as well; the wait then needs every item
		// except the one without a URL to be loaded.
		adapter.getView(2, null, gallery);
		adapter.getView(3, null, gallery);
		await(() -> gallery.items.stream().allMatch(item -> item.loaded || item == gallery.items.get(1)));
		ImageView image = (ImageView) adapter.getView(0, null, gallery);
		// The bitmap shown must be as wide as the PNG in the server's data directory.
		assertEquals(ImageIO.read(StandInServer.dataDir().resolve("site/maps.campus.example/photos/library.png").toFile()).getWidth(),
				((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertTrue(adapter.getView(2, null, gallery) instanceof GraphicalView);
		assertEquals("The data for the pie chart is invalid", ((TextView) adapter.getView(3, null, gallery)).getText().toString());
		// past the last item the gallery wraps around to the first
		assertTrue(adapter.getView(4, null, gallery) instanceof ImageView);

		// The pie fills the gallery's height or width; STUDENTS is the slice clockwise from 90 degrees on.
		select(gallery, 2);
		// r is half the smaller side, the pie's radius, so w / 2 - r / 2 lies halfway between the
		// centre and the pie's left edge. STAFF 1 and STUDENTS 3 give shares of 25% and 75%, and
		// that point falls in the STUDENTS slice.
		float w = gallery.getWidth(), h = gallery.getHeight(), r = Math.min(w, h) / 2;
		tap(gallery, w / 2 - r / 2, h / 2);
		assertEquals("STUDENTS 3.0 (75.00%)", label.getText().toString());
		// One pixel in from the top-left corner is outside the circle, so the label goes back to
		// the media title.
		tap(gallery, 1, 1);
		assertEquals("People", label.getText().toString());

		select(gallery, 0);
		// Tapping the middle of the photo starts a VIEW intent for the link template with
		// {PANORAMA} replaced by the feature's value.
		tap(gallery, w / 2, h / 2);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://maps.campus.example/panorama/engineering.html", opened.getDataString());
	}

	PopupView featureView(int objectId) throws Exception {
		PopupInfo info = new PopupInfo();
		// The popup is bound to the description the server gives for FeatureServer layer 0. The
		// feature carries only its OBJECTID, which firstAttachment reads back as view.objectId.
		PopupInfoUtil.setLayer(info, new LayerInfoTask(server.url() + "/ArcGIS/rest/services/Campus/FeatureServer/0").execute());
		return new PopupView(activity, info, new Graphic(null, null, Map.of("OBJECTID", objectId), null));
	}

	AttachmentInfo firstAttachment(PopupView view) throws Exception {
		AttachmentParams params = new AttachmentParams();
		params.setUrl(PopupInfoUtil.getLayer(view.popupInfo).getUrl());
		params.setAttachmentId((int) view.objectId);
		// The attachment ID parameter carries the feature's object ID; [0] throws if the feature
		// has no attachment.
		return new QueryAttachmentsTask(params).call()[0];
	}

	@Test
	public void downloadsAnAttachmentToTheCacheOrReportsWhyNot() throws Exception {
		PopupView view = featureView(11);
		List<AttachmentDownloadStatus> heard = new ArrayList<>();
		// Statuses are recorded in arrival order, which the last assert checks.
		view.setOnAttachmentDownloadListener((attachment, status) -> heard.add(status));
		AttachmentInfo hours = firstAttachment(view);
		view.downloadAttachment(hours);
		await(() -> heard.size() == 1);
		assertEquals(AttachmentDownloadStatus.DOWNLOADED, view.getAttachmentStatus(hours));
		File file = view.getAttachmentFile(hours);
		// The file sits directly in MapUtils' cache directory, and its text matches the server's
		// data file for feature 11.
		assertEquals(MapUtils.getCacheDirectory(activity), file.getParentFile());
		assertEquals(Files.readString(StandInServer.dataDir().resolve("attachments/11-opening-hours.txt")), Files.readString(file.toPath()));

		// An attachment with ID 99 built from JSON; feature 11 has no such attachment, so its
		// download must end in ERROR.
		JsonParser json = new JsonFactory().createJsonParser("{\"id\":99,\"name\":\"plan.pdf\"}");
		json.nextToken();
		AttachmentInfo missing = AttachmentInfo.fromJson(json);
		view.downloadAttachment(missing);
		await(() -> heard.size() == 2);
		assertEquals(AttachmentDownloadStatus.ERROR, view.getAttachmentStatus(missing));
		String message = view.getAttachmentStatus(missing).getMessage();
		// The error message names the ID and is the same text as the latest toast.
		assertTrue(message, message.contains("99"));
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(AttachmentDownloadStatus.DOWNLOADED, AttachmentDownloadStatus.ERROR), heard);
	}

	@Test
	public void resetPoolsReplacesBothPoolsAndADownloadStillRuns() throws Exception {
		// The pools are static, so this reset affects everything in the JVM: the old pools are
		// shut down and new instances replace them.
		ExecutorService primary = ExecutorPools.primaryPool, secondary = ExecutorPools.secondaryPool;
		ExecutorPools.resetPools();
		assertTrue(primary.isShutdown() && secondary.isShutdown());
		assertNotSame(primary, ExecutorPools.primaryPool);
		assertNotSame(secondary, ExecutorPools.secondaryPool);
		PopupView view = featureView(11);
		AttachmentInfo hours = firstAttachment(view);
		view.downloadAttachment(hours);
		// The wait ends once any status is set, which must then be DOWNLOADED, so the new pools
		// run the download.
		await(() -> view.getAttachmentStatus(hours) != null);
		assertEquals(AttachmentDownloadStatus.DOWNLOADED, view.getAttachmentStatus(hours));
	}
}
