/*
 * Lists entries from SPMapActivity.locations that either hold the chosen category as any value or
 * whose title or keywords contain the search text, each tagged with its straight-line distance
 * from the device in metres. The matched maps are bound to rows through a SimpleAdapter. Tapping a
 * row or the show-all button writes the choice into SPMapActivity's static fields and sets
 * SPCategoriesTableActivity.finishNow, so the categories screen also closes when it resumes. The
 * distance is written into the shared location maps themselves, so other readers of
 * SPMapActivity.locations see the latest value.
 */
package sg.edu.sp.spmap;

import android.app.ListActivity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryDetailsActivity extends ListActivity {
	// All static variables
	static final String KEY_TITLE = "title";
	static final String KEY_CATEGORY = "category";
	static final String KEY_SUB = "subtitle";
	static final String KEY_IDENTITY = "identity";
	static final String KEY_LAT = "lat";
	static final String KEY_LON = "lon";
	static final String KEY_DISTANCE = "distance";

	/**
	 * Holds the same map objects that are iterated in SPMapActivity.locations, not copies, so the
	 * adapter shows the distance values written into them during onCreate.
	 */
	ArrayList<HashMap<String, String>> locationsInCategory = new ArrayList<HashMap<String, String>>();
	
	Button showAllBtn;
	TextView showAllText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Get name of element selected
		final String category = intent.getStringExtra(KEY_CATEGORY);

		
		// requestWindowFeature has to run before setContentView, or the custom title cannot be
		// applied.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.titles);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
			
			// showAllBtn is only assigned when the custom title is supported; otherwise it stays
			// null, which is why the search branch checks it before use.
			showAllBtn = (Button) findViewById(R.id.showAllBtn);
			showAllBtn.setVisibility(View.VISIBLE);
			showAllBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Show-all hands the whole category to the map as the element identity instead
					// of a single entry.
					SPMapActivity.elementIdentity = category;
					SPCategoriesTableActivity.finishNow = true;
					finish();
				}
				});
		}

		// Default search text for non-search launches; the title and keyword branch below still
		// tests every entry against it.
		String searchString = "zzy";
		System.out.println("CategoryDetailsActivity onCreate alled");

		// getting attached intent data
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// A search launch takes its text from the "query" extra, and show-all is hidden
			// because the results are not tied to one category.
			searchString = intent.getStringExtra("query");
			// hide the show-all button
			if (showAllBtn != null)
				showAllBtn.setVisibility(View.INVISIBLE);
			System.out.println("From CategoryTableActivity: Search String is : " + searchString);
		}

		// Because of the else-if, an entry that matches both the category and the search text is
		// added once. Each tested entry needs non-null title and keywords, and each matched entry
		// needs parseable lat and lon; otherwise a NullPointerException or NumberFormatException
		// ends onCreate.
		for (HashMap<String, String> temp : SPMapActivity.locations) {

			// searching for specific element
			if (temp.containsValue(category)) {
				// Compute distance to elements and display in next screen
				Location devicesLocation = new Location("My Location");
				// locy is used as the latitude and locx as the longitude.
				devicesLocation.setLatitude(SPMapActivity.locy);
				devicesLocation.setLongitude(SPMapActivity.locx);
				Location elementsLocation = new Location("Item Location");
				elementsLocation
						.setLatitude(Double.parseDouble(temp.get(KEY_LAT)));
				elementsLocation.setLongitude(Double.parseDouble(temp
						.get(KEY_LON)));
				// get distance in meters
				int dist = (int) devicesLocation.distanceTo(elementsLocation);
				// add distance to temp hashmap
				temp.remove(KEY_DISTANCE);
				// The int cast truncates toward zero, so 152.9 metres is stored as the text
				// "152m".
				temp.put(KEY_DISTANCE, Integer.toString(dist) + "m");

				locationsInCategory.add(temp);
			} else if (temp.get(KEY_TITLE).toLowerCase().contains(
					searchString.toLowerCase())
					|| temp.get("keywords").toLowerCase().contains(
							searchString.toLowerCase())) {
				// Compute distance to elements and display in next screen
				Location devicesLocation = new Location("My Location");
				devicesLocation.setLatitude(SPMapActivity.locy);
				devicesLocation.setLongitude(SPMapActivity.locx);
				Location elementsLocation = new Location("Item Location");
				elementsLocation
						.setLatitude(Double.parseDouble(temp.get(KEY_LAT)));
				elementsLocation.setLongitude(Double.parseDouble(temp
						.get(KEY_LON)));
				// get distance in meters
				int dist = (int) devicesLocation.distanceTo(elementsLocation);
				// add distance to temp hashmap
				temp.remove(KEY_DISTANCE);
				temp.put(KEY_DISTANCE, Integer.toString(dist) + "m");

				locationsInCategory.add(temp);
			}
		}

		// Keys pair by position with the view ids below. identity is bound to identity_label so
		// that the click handler can read it back from the row view.
		String[] from = new String[] { KEY_TITLE, KEY_SUB, KEY_DISTANCE, KEY_IDENTITY }; // array
																		// of
																		// strings
																		// to
																		// be
																		// used
																		// for
																		// the
																		// adapter
		int[] to = new int[] { R.id.title_label, R.id.sub_label,
				R.id.distance_label, R.id.identity_label }; // view ids for the
															// SimpleAdapter

		// Creating simple data adapter for the ListView
		SimpleAdapter adapter = new SimpleAdapter(this, locationsInCategory,
				R.layout.single_list_item, from, to);
		// updating listview
		setListAdapter(adapter);

		// selecting single ListView item
		ListView lv = getListView();
		lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {

						// getting values from selected ListItem
						String value = ((TextView) view
								.findViewById(R.id.identity_label)).getText()
								.toString();
						// The identity is read from the row's label, and it sets both the element
						// to show and the element whose callout opens. finishNow then closes the
						// categories screen too.
						SPMapActivity.elementIdentity = value;
						SPMapActivity.calloutOnIdentity = value;
						SPCategoriesTableActivity.finishNow = true;
						finish();
					}

					
				});
	}

}
