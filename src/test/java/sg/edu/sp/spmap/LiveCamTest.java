/*
 * Builds SPLiveCamActivity with a "livecam" extra and checks the HTML it loads into its WebView.
 * The page holds an img tag whose source ends in that file name, and the screen shows a text label
 * about update timing. The test then checks that the refresh button loads the same page again.
 */
package sg.edu.sp.spmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LiveCamTest {

	@Test
	public void showsCameraPageAndRefreshReloadsIt() {
		// The extra holds only the image file name; the activity prefixes the camera path itself.
		Intent i = new Intent().putExtra("livecam", "fc1.png");
		SPLiveCamActivity a = Robolectric.buildActivity(SPLiveCamActivity.class, i).setup().get();
		WebView web = a.findViewById(R.id.webView1);
		ShadowWebView.LoadData page = shadowOf(web).getLastLoadData();
		assertTrue(page.data, page.data.contains(
				"<img src=\"http://campus-cam.example/ipcam/fcimages/fc1.png\""));
		assertEquals("text/html", page.mimeType);
		assertTrue(((TextView) a.findViewById(R.id.Tv)).getText().toString()
				.startsWith("Live image feeds are updated every ONE minute"));

		// Loading other content first means the refresh's reload is seen in the last-load record,
		// not just left over from creation.
		web.loadData("other", "text/plain", "UTF-8");
		a.findViewById(R.id.button1).performClick();
		assertEquals(page.data, shadowOf(web).getLastLoadData().data);
	}
}
