package sg.edu.sp.spmap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the panorama page named by the "panorama" intent extra.
 */
public class SPPanoramaActivity extends Activity {

	/**
	 * Ends in a slash, so the extra becomes the last path segment.
	 */
	static final String panoramaURL = "http://maps.campus.example/panorama/";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panorama);

		String panorama = getIntent().getStringExtra("panorama");

		WebView webView = (WebView) findViewById(R.id.web_engine);
		// the page pans its wide image by script
		webView.getSettings().setJavaScriptEnabled(true);
		// The extra is appended as given.
		webView.loadUrl(panoramaURL + panorama);
	}
}
