/*
 * Walks from the map's Categories button through the category list to one category's places, and
 * back to the map. Robolectric only records intents, so each next screen is built from the intent
 * the previous one started. The earlier screens are paused and stopped as a real back stack would
 * leave them. Each test then checks what the map shows on return: which places are pinned and
 * whether a callout names the picked place.
 */
package sg.edu.sp.spmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CategoriesTest extends AppTestBase {
	ActivityController<SPMapActivity> map;
	ActivityController<SPCategoriesTableActivity> list;

	/** From the map's Categories button to the places of one category. */
	CategoryDetailsActivity openCategory(String name) throws Exception {
		// The row to click is the category's index in SPMapActivity.categories, which launch has
		// already filled.
		map = launch(null);
		map.get().category.performClick();
		list = Robolectric.buildActivity(SPCategoriesTableActivity.class, shadowOf(map.get()).getNextStartedActivity()).setup();
		// Stopping the map here means the later return goes through restart, which is where
		// AppTestBase.returnTo expects a pending identity to be pinned.
		map.pause().stop();
		clickRow(list.get().getListView(), Arrays.asList(SPMapActivity.categories).indexOf(name));
		Intent places = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(name, places.getStringExtra("category"));
		list.pause().stop();
		return Robolectric.buildActivity(CategoryDetailsActivity.class, places).setup().get();
	}

	/**
	 * Restarted after details closed, the list is asserted to be finishing by itself before the
	 * map is brought back.
	 */
	void backToMap() {
		list.restart().start().resume();
		assertTrue(list.get().isFinishing());
		returnTo(map);
	}

	/**
	 * Builds a fresh row view for the position from the adapter and reads the TextView with the
	 * given id.
	 */
	static String text(ListView rows, int position, int id) {
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
	}

	static String calloutTitle(SPMapActivity a) {
		return ((TextView) a.content.findViewById(SPMapActivity.TITLE_ID)).getText().toString();
	}

	@Test
	public void categoryPlacesWithDistancesAndPickOne() throws Exception {
		// locx holds longitude and locy latitude, while Location.distanceBetween takes latitude
		// first, so the two are swapped below.
		SPMapActivity.locx = 103.7770;
		SPMapActivity.locy = 1.3110;
		CategoryDetailsActivity d = openCategory("Car Parks");
		ListView rows = d.getListView();
		assertEquals(2, rows.getAdapter().getCount());
		float[] metres = new float[1];
		Location.distanceBetween(1.3110, 103.7770, 1.3126, 103.7798, metres);
		assertEquals("Car Park B", text(rows, 1, R.id.title_label));
		// The label is the metre distance truncated to an int with "m" appended.
		assertEquals((int) metres[0] + "m", text(rows, 1, R.id.distance_label));
		clickRow(rows, 1);
		assertTrue(d.isFinishing());
		backToMap();
		// Picking one row pins only that place and opens its callout.
		assertEquals(List.of("carparkb"), SPMapActivityTest.pins());
		assertTrue(map.get().callout.isShowing());
		assertEquals("Car Park B", calloutTitle(map.get()));
	}

	@Test
	public void showAllPinsTheCategory() throws Exception {
		CategoryDetailsActivity d = openCategory("Car Parks");
		d.showAllBtn.performClick();
		assertTrue(d.isFinishing());
		backToMap();
		// Show All pins every place of the category and opens no callout.
		assertEquals(List.of("carparka", "carparkb"), SPMapActivityTest.pins());
		assertFalse(map.get().callout.isShowing());
	}

	@Test
	public void searchByKeyword() throws Exception {
		map = launch(null);
		map.get().search.performClick();
		map.pause().stop();
		// The details screen is built straight from an ACTION_SEARCH intent carrying the query.
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Coffee");
		CategoryDetailsActivity d = Robolectric.buildActivity(CategoryDetailsActivity.class, search).setup().get();
		// A keyword search has no category to pin in full, so its Show All button is invisible.
		assertEquals(View.INVISIBLE, d.showAllBtn.getVisibility());
		ListView rows = d.getListView();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Food Court 3", text(rows, 0, R.id.title_label));
		clickRow(rows, 0);
		// No category list sits between the search results and the map, so the map is restarted
		// directly.
		returnTo(map);
		assertEquals(List.of("foodcourt3"), SPMapActivityTest.pins());
		assertEquals("Food Court 3", calloutTitle(map.get()));
	}
}
