/*
 * Shows the names in SPMapActivity.categories as a list, and tapping one opens
 * CategoryDetailsActivity with that name in the "category" extra. The static finishNow flag is
 * cleared in onCreate and checked in onResume. When the details screen sets the flag and finishes,
 * this screen finishes as soon as it resumes. ValueComparator orders map keys by their Double
 * values, largest first.
 */
package sg.edu.sp.spmap;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Comparator;
import java.util.Map;

public class SPCategoriesTableActivity extends ListActivity {
	// All static variables
	static final String KEY_TITLE = "title";
	static final String KEY_LOCATIONS = "locations";
	static final String KEY_CATEGORY = "category";
	static final String KEY_IDENTITY = "identity";

	static final String KEY_SUB = "subtitle";
	static final String KEY_DESC = "description";
	static final String KEY_LAT = "lat";
	static final String KEY_LON = "lon";
	static final String KEY_LOCATION = "location";
	static final String KEY_PHOTO = "photos";
	static final String KEY_PANORAMA = "panorama";
	
	static boolean finishNow =false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Setting the view to be displayed
		setContentView(R.layout.category);
		
		// Clears a flag left true from an earlier pass, so a newly created list is not closed at
		// its first onResume.
		finishNow =false;


		// Binding data
		ArrayAdapter adapter = new ArrayAdapter<String>(this,
				R.layout.list_location, SPMapActivity.categories);

		setListAdapter(adapter);

		// selecting single ListView item
		ListView lv = getListView();

		// listening to single list item on click
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getting values from selected ListItem
				String name = ((TextView) view.findViewById(R.id.category))
						.getText().toString();

				// Starting new intent
				Intent in = new Intent(getApplicationContext(),
						CategoryDetailsActivity.class);
				// The "category" key matches CategoryDetailsActivity.KEY_CATEGORY, which reads
				// this extra.
				in.putExtra(KEY_CATEGORY, name);
				startActivity(in);
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		
		System.out.println("onRseume called in SPCategoriesTableActivity with finishNow="+finishNow);

		// This runs when returning from the details screen. A selection made there set the flag,
		// so this list closes as well.
		if (finishNow==true)
			finish();
	}

	class ValueComparator implements Comparator {

		Map base;

		public ValueComparator(Map base) {
			this.base = base;
		}

		@Override
		public int compare(Object a, Object b) {

			// With base {a=2.0, b=5.0}, compare(a, b) returns 1, so b sorts first. Keys with equal
			// values compare as 0, and a null value throws a NullPointerException when it is
			// unboxed.
			if ((Double) base.get(a) < (Double) base.get(b)) {
				return 1;
			} else if (((Double) base.get(a)).doubleValue() == ((Double) base.get(b)).doubleValue()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

}
