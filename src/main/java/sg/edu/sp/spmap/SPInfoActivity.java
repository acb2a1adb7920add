/*
 * Shows the about screen by loading an inline HTML page into the layout's WebView. The page's
 * heading is the app name followed by the version read from the package manager.
 */
package sg.edu.sp.spmap;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The about screen: the logo and a short page on the app and its version.
 */
public class SPInfoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);

		// Stays empty if the package lookup fails, so the heading then shows only the app name and
		// a trailing space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		WebView webView = (WebView) findViewById(R.id.web_engine);
		webView.loadData("<!DOCTYPE html><html><head/><body><h3>"
				+ getString(R.string.app_name) + " " + version + "</h3>"
				+ "<p>Find your way around the campus: tap a pin for its photo and description, "
				+ "browse places by category, search them by name or keyword, and see where "
				+ "you are on the map.</p></body></html>", "text/html", "UTF-8");
	}
}
