package sg.edu.sp.spmap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/** Starts the stand-in server, points the app's hosts at it and clears the app's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	StandInServer server;

	@Before
	public void setUpApp() throws Exception {
		server = StandInServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// Static fields outlive an activity, so places, location and any pending identity are
		// reset so one test does not leak into the next.
		SPMapActivity.locations.clear();
		SPMapActivity.categories = null;
		SPMapActivity.locx = SPMapActivity.locy = 0;
		SPMapActivity.elementIdentity = SPMapActivity.calloutOnIdentity = null;
		SPCategoriesTableActivity.finishNow = false;
		// AsyncTasks run inline on the calling thread, so their results are in place before setup
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDownApp() {
		// Cleared so that later tests do not send requests to the port of a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	static ActivityController<SPMapActivity> launch(String uri) throws InterruptedException {
		Intent intent = uri == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		ActivityController<SPMapActivity> c = Robolectric.buildActivity(SPMapActivity.class, intent).setup();
		// the basemap layer reads its description on its own thread, then tells the map on this one
		for (int i = 0; i < 500 && !c.get().map.isLoaded(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(c.get().map.isLoaded());
		settle();
		return c;
	}

	/** Runs posted work, including the callout shown half a second after the pins. */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void clickRow(ListView list, int position) {
		// The adapter builds a fresh row view for the click; the row id is passed as the position.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
	}

	/** Back on the stopped map after another screen closed: a pending identity shows its pins. */
	static void returnTo(ActivityController<SPMapActivity> map) {
		// This replays the lifecycle of coming back to a stopped activity; settle then runs the
		// pins and the delayed callout.
		map.restart().start().resume();
		settle();
	}
}
