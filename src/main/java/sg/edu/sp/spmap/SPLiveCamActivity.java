/*
 * Shows one camera image by loading a small HTML page with an img tag into a WebView. The image
 * file name comes from the "livecam" extra. The page text is built once in onCreate and kept in
 * htmlStr, and the refresh button loads that same text again.
 */
package sg.edu.sp.spmap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class SPLiveCamActivity extends Activity {

	String livecamImage;
	/**
	 * Used only in the refresh log message; the page builds its own image prefix inline.
	 */
	static final String livecamURL = " http://campus-cam.example/ipcam/fcimages/";
	private static Button refreshBtn;
	private static TextView tvw;
	private WebView webView;

	String htmlStr;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflate the view from a predefined XML layout
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livecam);

		Intent i = getIntent();
		// getting livecam
		livecamImage = i.getStringExtra("livecam");

		webView = (WebView) findViewById(R.id.webView1);
		// @setter : enable javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// @setter : enable plugin
		webView.getSettings().setPluginsEnabled(true);

		// If the "livecam" extra is missing, string concatenation appends the text "null" as the
		// file name.
		htmlStr = "<!DOCTYPE html><html><head/><body>"
				+ "<div align=\"center\"><img src=\""
				+ "http://campus-cam.example/ipcam/fcimages/" + livecamImage
				+ "\" alt=\"LiveCam Image\"></body></html>";

		webView.loadData(htmlStr, "text/html", "UTF-8");

		refreshBtn = (Button) findViewById(R.id.button1);
		// @setter : set click listener on refresh button
		refreshBtn.setOnClickListener(refreshOnClick);

		tvw = (TextView) findViewById(R.id.Tv);

		tvw
				.setText("Live image feeds are updated every ONE minute from 7 AM to 10 PM Monday to Saturday");

	}

	/**
	 * The listener is created with the instance, before onCreate, so it exists when
	 * setOnClickListener runs. It compares the clicked view with the static refreshBtn set in
	 * onCreate and reloads the stored page.
	 */
	private final View.OnClickListener refreshOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			System.out.println("Refresh Button Clicked" + livecamURL
					+ livecamImage);
			// Reacts only to clicks from the button stored in refreshBtn.
			if (v == refreshBtn) {
				// Refresh Web View
				webView.loadData(htmlStr, "text/html", "UTF-8");

			}
		}
	};

}
