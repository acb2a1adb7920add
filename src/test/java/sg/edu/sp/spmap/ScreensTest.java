/*
 * Robolectric tests that drive the screens one after another, with each test calling launch first.
 * The photo screen's buttons are checked for several places: which ones are shown, and what each
 * click starts. The panorama screen is checked for the page it loads. The about screen is checked
 * for its page text and logo. Each test takes the intent a click starts and feeds it to the next
 * screen, so that screen gets the same extras the app would give it.
 */
package sg.edu.sp.spmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends AppTestBase {

	/**
	 * The place id goes in the "identity" extra before setup runs create, start and resume, so the
	 * screen has already filled in its image, text and buttons when it is returned.
	 */
	static SPPhotoActivity photo(String identity) {
		return Robolectric.buildActivity(SPPhotoActivity.class, new Intent().putExtra("identity", identity)).setup().get();
	}

	/**
	 * Passing null skips the class check. This is needed for implicit intents such as the video's
	 * ACTION_VIEW, which have no component, so getComponent would give null.
	 */
	static Intent next(android.app.Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		if (expected != null)
			assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void photoScreenButtons() throws Exception {
		launch(null);
		SPPhotoActivity p = photo("sportsarena");
		Drawable img = ((ImageView) p.findViewById(R.id.locationimage)).getDrawable();
		assertEquals(160, img.getIntrinsicWidth());
		assertTrue(((TextView) p.findViewById(R.id.description)).getText().toString().startsWith("Indoor courts"));
		assertEquals(View.VISIBLE, p.vdoBtn.getVisibility());
		assertEquals(View.GONE, p.livecamBtn.getVisibility());
		p.vdoBtn.performClick();
		Intent video = next(p, null);
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());
		assertEquals(Uri.parse("http://maps.campus.example/videos/sportsarena.mp4"), video.getData());

		// The four places cover each case. sportsarena shows video and hides livecam, computing
		// hides video, carparka hides both, and foodcourt1 shows only livecam.
		assertEquals(View.GONE, photo("computing").vdoBtn.getVisibility());
		// a place whose entry has no panorama, video or livecam element at all
		SPPhotoActivity car = photo("carparka");
		assertEquals(View.GONE, car.vdoBtn.getVisibility());
		assertEquals(View.GONE, car.livecamBtn.getVisibility());
		SPPhotoActivity cam = photo("foodcourt1");
		assertEquals(View.GONE, cam.vdoBtn.getVisibility());
		cam.livecamBtn.performClick();
		// The livecam button opens the live camera screen and passes the camera image name on in
		// the "livecam" extra.
		assertEquals("fc1.png", next(cam, SPLiveCamActivity.class).getStringExtra("livecam"));
	}

	@Test
	public void panoramaShowsItsPage() throws Exception {
		launch(null);
		SPPhotoActivity p = photo("spbusinessschool");
		p.panoBtn.performClick();
		Intent i = next(p, SPPanoramaActivity.class);
		SPPanoramaActivity pano = Robolectric.buildActivity(SPPanoramaActivity.class, i).setup().get();
		assertEquals("http://maps.campus.example/panorama/spbusinessschool.html",
				shadowOf((WebView) pano.findViewById(R.id.web_engine)).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsLogoAndVersion() throws Exception {
		SPMapActivity a = launch(null).get();
		a.about.performClick();
		SPInfoActivity info = Robolectric.buildActivity(SPInfoActivity.class, next(a, SPInfoActivity.class)).setup().get();
		// The about page is loaded as a string of HTML rather than from a URL, so the test reads
		// the last loaded data instead of a URL.
		String page = shadowOf((WebView) info.findViewById(R.id.web_engine)).getLastLoadData().data;
		assertTrue(page, page.contains(info.getString(R.string.app_name) + " 1.0"));
		ImageView logo = info.findViewById(R.id.splogo);
		// The test compares the resource the drawable was built from rather than its pixels.
		assertEquals(R.drawable.splogo, shadowOf(logo.getDrawable()).getCreatedFromResId());
	}
}
