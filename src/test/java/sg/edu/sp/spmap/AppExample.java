/*
 * Launches SPMapActivity twice through AppTestBase.launch and prints what each run produced. The
 * first launch shows the loaded map, its spatial reference, its extent, and the places and
 * categories read from the server. The second launch takes a deep link and prints each pin's
 * attributes and the callout text. It then clicks the callout button and prints the activity that
 * click started. Nothing is asserted; the output is the result.
 */
package sg.edu.sp.spmap;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

/**
 * Starts the app under Robolectric against the stand-in server and prints what the map shows.
 * Run: mvn -B -q test -Dtest=AppExample
 */
public class AppExample extends AppTestBase {

	@Test
	public void run() throws Exception {
		System.out.println("Stand-in server on " + server.url() + ", the app's hosts proxied to it");
		SPMapActivity a = launch(null).get();
		System.out.println("Map loaded: " + a.map.isLoaded() + ", spatial reference " + a.map.getSpatialReference().getID()
				+ ", extent " + a.map.getExtent());
		System.out.println(SPMapActivity.locations.size() + " places in categories " + Arrays.toString(SPMapActivity.categories));
		// The first activity is finished before the deep-link launch builds a second one.
		a.finish();

		a = launch("spmap://sportsarena").get();
		for (int id : SPMapActivity.graphicsLayer.getGraphicIDs())
			System.out.println("Pin: " + SPMapActivity.graphicsLayer.getGraphic(id).getAttributes());
		System.out.println("Callout showing: " + a.callout.isShowing() + ", title "
				+ ((TextView) a.content.findViewById(SPMapActivity.TITLE_ID)).getText() + ", subtitle "
				+ ((TextView) a.content.findViewById(SPMapActivity.SUBTITLE_ID)).getText());
		a.bubbleBtn.performClick();
		// Robolectric records the started intent instead of opening the photo screen, so it is
		// read back here.
		Intent photo = shadowOf(a).getNextStartedActivity();
		System.out.println("Callout button opens " + photo.getComponent().getShortClassName() + " for "
				+ photo.getStringExtra("identity"));
	}
}
