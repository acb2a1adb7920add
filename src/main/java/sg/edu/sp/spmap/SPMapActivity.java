/*
 * Shows a campus map: a tiled basemap with a graphics layer of pins on top. The pins come from
 * location records that are downloaded once as XML into a static list shared by every instance of
 * the activity. onCreate wires up the buttons, the orientation sensor, the device location
 * listener, tap handling and the first extent, and takes a target identity from the host of the
 * launching URI. onResume pins that identity through AddPinToMap, which zooms to the result and
 * can open the callout. One reusable callout view, built by createContent and filled by
 * updateContent, shows a tapped pin. Its button opens the photo screen with calloutOnIdentity, and
 * direction mode turns the map to follow the compass azimuth.
 */
package sg.edu.sp.spmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.LocationService;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Controls user interactions with the map.
 */
public class SPMapActivity extends Activity implements View.OnClickListener {

	// Google Analytics
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	private String test_ga_track_id = "UA-TEST-PLACEHOLDER";
	private String production_ga_track_id = "UA-PRODUCTION-PLACEHOLDER";
	/**
	 * Static, so it outlives recreation of the activity; the launch event in onCreate is sent once
	 * per process, not once per onCreate.
	 */
	private static boolean appFirstTime = false;


	// Spatial Reference system
	private SpatialReference svy21;
	private SpatialReference wgs84;

	private SensorManager mSensorManager;
	GLSurfaceView mGLView;

	Sensor accelerometer;
	Sensor magnetometer;
	Sensor orientationSensor;
	/**
	 * Filled only by populateLocationsFromXML, and only while empty. Each map holds the text of
	 * one location element, keyed by the KEY_ constants below. showPinForCategory and AddPinToMap
	 * match a record when any of its values equals the requested id.
	 */
	static ArrayList<HashMap<String, String>> locations = new ArrayList<HashMap<String, String>>();


	// MapView which holds the map we have constructed in the layout file
	// main.xml
	MapView map = null;

	// URL of your XML data ("Address of your XML file in server")
	static final String URL = "http://maps.example/database/LocationsWithAED.xml";

	// XML node keys
	static final String KEY_IDENTITY = "identity"; // parent node
	/**
	 * These tag names are read from each location element and are also the keys of the maps stored
	 * in locations, so renaming one changes both the XML contract and every loc.get lookup.
	 */
	static final String KEY_CATEGORY = "category";
	static final String KEY_TITLE = "title";
	static final String KEY_SUB = "subtitle";
	static final String KEY_LOCATIONS = "locations";
	static final String KEY_LOCATION = "location";
	static final String KEY_DESC = "description";
	static final String KEY_LAT = "lat";
	static final String KEY_LON = "lon";
	static final String KEY_PHOTO = "photos";
	static final String KEY_PANORAMA = "panorama";
	static final String KEY_VIDEO = "video";
	static final String KEY_LIVECAM = "livecam";
	static final String KEY_WORDS = "keywords";

	// ViewGroup ids of the three views in the BubbleLayout
	static final int TITLE_ID = 1;
	/**
	 * createContent assigns these ids to the callout's children, and updateContent finds the
	 * children by them, so the two must agree.
	 */
	static final int SUBTITLE_ID = 2;
	static final int IMAGE_ID = 3;

	static final int BUTTON_ID = 3;

	// Buttons
	// Definitions
	ImageButton about, category, location, search, addrotation; // direction
	/**
	 * True while map rotation follows the compass. The sensor listener and showCallout read it,
	 * onClickDirection sets it, and turnOffDirection clears it.
	 */
	boolean directionON;

	ToggleButton tg;

	// Pin icon for showing location on map
	static PictureMarkerSymbol pinIcon;

	/**
	 * Overwritten from the display metrics each time createContent or showCallout runs.
	 */
	float displayDensity = 0.0f;

	// callout
	Callout callout;

	View content;
	String msg;

	// current device location
	static double locx, locy;
	/**
	 * Longitude (locx) and latitude (locy) in WGS84 degrees, written by the location listener.
	 * Until the first fix both stay 0, which is the case onClickLocation tests for.
	 */
	LocationManager mlocManager;
	LocationListener mlocListener;
	/**
	 * Points at the graphic most recently added by AddPinToMap; onPostExecute opens the callout on
	 * it when exactly one pin matched.
	 */
	Graphic lastPinGraphic;

	// current device orientation angle
	double deviceAzimut;

	// location search service
	LocationService locationService;

	// identity used with SPPhotoAcvivity
	static String calloutOnIdentity;

	// Layer used for adding pins
	static GraphicsLayer graphicsLayer = null;

	/**
	 * Handles call back from callout to SPPhotoActivity
	 */
	ImageButton bubbleBtn;

	/**
	 * Information holder for new intent received when the selection callout is
	 * already showing.
	 */
	static String elementIdentity;

	// Setting all categories to sort and use in onResume()
	static String[] categories;
	/**
	 * Created in onCreate on the main thread, so anything posted to it, such as the delayed
	 * callout in AddPinToMap, runs on the UI thread.
	 */
	private Handler handler;

	// Layer that holds tiled map layers that we are going to add to the map
	ArcGISTiledMapServiceLayer tileLayer;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated first, because initViews and the MapView lookup below both
		// use findViewById.
		setContentView(R.layout.main);
		
		// EPSG 3414 is the projected grid used by the tiled basemap, and EPSG 4326 is WGS84
		// latitude/longitude. Every lat/lon read from the XML or from the location service is
		// projected from wgs84 to svy21 before it touches the map.
		this.svy21 = SpatialReference.create(3414);
		this.wgs84 = SpatialReference.create(4326);

		// FOR Production
		
		// *********** Initialise Google Analytics
		mGaInstance = GoogleAnalytics.getInstance(this);
		// The tracker is created with the production id and made the default tracker for the app.
		mGaTracker = mGaInstance.getTracker(production_ga_track_id);
		mGaInstance.setDefaultTracker(mGaTracker);
		// Because appFirstTime is static, a rotation or a second launch within the same process
		// sends no second AppLaunch event.
		if (appFirstTime == false){
			appFirstTime = true;
			mGaTracker.sendEvent("AppLaunch", "SPMap", "App Launched", null);
		}
		// ***********

		
		//Handling OpenGL
		mGLView = new GLSurfaceView(this);
		// The renderer only sizes the viewport and clears the color and depth buffers each frame.
		mGLView.setRenderer( new ClearRenderer() );

		// initViews must come first, because setupViews registers listeners on the buttons that
		// initViews looks up.
		initViews();
		setupViews();

		handler = new Handler();
		// When the activity starts without a URI, getData returns null and the call on it throws.
		// The catch turns that into a log line, and no identity is set.
		try {
		Uri data = this.getIntent().getData();
		if (!data.equals(null)) {
			data.getScheme();
			String host = data.getHost();
			// The URI host becomes the identity that onResume will pin. It is lowercased only for
			// elementIdentity, and prefixes are remapped; for example, a host of "SBanything"
			// becomes "spbusinessschool" in both fields.
			if (host.length() > 0) {
				elementIdentity = host;
				calloutOnIdentity = host;
				elementIdentity = elementIdentity.toLowerCase();
				if (elementIdentity.startsWith("sb")) {
					elementIdentity = "spbusinessschool";
					calloutOnIdentity = "spbusinessschool";
				}
				else if (elementIdentity.startsWith("spa")) {
					elementIdentity = "sportsarena";
					calloutOnIdentity = "sportsarena";
				}

			}
		}
		} catch (NullPointerException e){
			
			Log.d("MAP","NullPointerException in spmap:// handling. Check if serious" + e.getMessage());
		}
		// Init 3D Compass
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> mySensors = mSensorManager
				.getSensorList(Sensor.TYPE_ORIENTATION);
		// Only the first orientation sensor is used. Without one, orientationSensor stays null, so
		// onResume skips registering and direction mode never receives an azimuth.
		if (mySensors.size() > 0) {
			orientationSensor = mySensors.get(0);
			mSensorManager.registerListener(mySensorEventListener,
					orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			Toast.makeText(this, "No ORIENTATION Sensor", Toast.LENGTH_LONG)
					.show();
		}

		map = (MapView) findViewById(R.id.map);

		// Add the ArcGIS tiled map service as a layer to the map
		tileLayer = new ArcGISTiledMapServiceLayer(
				"http://www.onemap.sg/ArcGIS/rest/services/basemap/MapServer");
		// The tile layer is added before the graphics layer, so pins are drawn above the basemap.
		map.addLayer(tileLayer);

		// Adding Layer
		graphicsLayer = new GraphicsLayer();
		map.addLayer(graphicsLayer);

		// Get the Callout used to display a custom view when a graphic is
		// selected.
		callout = map.getCallout();
		// Style the Callout via a Style resource.
		callout.setStyle(R.layout.calloutstyle);
		// Create content with a custom BubbleLayout to show with the Callout.
		content = createContent();

		// The location service is taken from the map only after the map reports INITIALIZED, so it
		// is started from this callback rather than directly in onCreate.
		map.setOnStatusChangedListener(new OnStatusChangedListener() {

			private static final long serialVersionUID = 1L;

			public void onStatusChanged(Object source, STATUS status) {
				if (source == map) {
					if (status == STATUS.INITIALIZED) {
						locationService = map.getLocationService();
						locationService.setAllowNetworkLocation(true);

						// With auto-pan off, fixes only update locx and locy; the map moves to the
						// device only when onClickLocation asks for it.
						locationService.setAutoPan(false);
						locationService
								.setLocationListener(new LocationListener() {

									// Records the device location when a fix
									// arrives.
									public void onLocationChanged(Location loc) {
										// Stored as plain WGS84 degrees; every consumer projects
										// them into the map's reference itself.
										locy = loc.getLatitude();
										locx = loc.getLongitude();
									}

									public void onProviderDisabled(
											String provider) {
										Log.d("MAP", "onProviderDisabled:");
									}

									public void onProviderEnabled(
											String provider) {
										Log.d("MAP", "onProviderEnabled:");
									}

									public void onStatusChanged(String provider,
											int status, Bundle extras) {
										Log.d("MAP", "onStatusChanged:");
									}

								});

						locationService.start();
					}
				}
			}
		});

		// Setting Single Tap Listener
		map.setOnSingleTapListener(new OnSingleTapListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onSingleTap(float x, float y) {
				// Hides the callout if visible.
				callout.hide();
				// Cleared on every tap, so after a tap that hits no pin the bubble button would
				// pass an empty identity.
				calloutOnIdentity = "";//For SPPhotoActivity
				System.out.println("inside onSingleTap x=" + x + " , y=" + y);
				// Collects the ids of graphics within 25 pixels of the tap point.
				int[] graphicIDs = graphicsLayer.getGraphicIDs(x, y, 25);

				for (int i = 0; i < graphicIDs.length; i++) {
					graphicsLayer.getGraphic(graphicIDs[0]);

				}
				// When several graphics are under the tap, only the first id is used for the
				// callout.
				if (graphicIDs != null && graphicIDs.length > 0) {
					Graphic gr = graphicsLayer.getGraphic(graphicIDs[0]);
					calloutOnIdentity = (String) gr.getAttributeValue("identity");
					showCallout(gr);
					Log.d("SPMAPACTIVITY", "gr:" + gr);
				}
			}

		});

		// POPULATING locations DATA FROM XML FILE AND CHECKING CONNECTIVITY
		if (locations.size() == 0)
			populateLocationsFromXML();

		// Campus centre as longitude/latitude, projected into the basemap grid. The envelope is
		// 600 by 600 map units around it, which is metres in EPSG 3414.
		Point wgspoint = new Point(103.7771, 1.310225);
		Point mapPoint = (Point) GeometryEngine.project(wgspoint, wgs84, svy21);

		Envelope zoomExtent = new Envelope(mapPoint, 600, 600);
		map.setExtent(zoomExtent);
	}

	@Override
	public void onBackPressed() {
		// Asks before finishing. The "No" button has a null listener, so it only dismisses the
		// dialog.
		Dialog dlg = new AlertDialog.Builder(this).setMessage("Exit SP Map?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Exit
						SPMapActivity.this.finish();
					}
				}).setNegativeButton("No", null).create();

		dlg.show();
	}

	/**
	 * Fills the shared content view from the graphic's attributes, then places and shows the
	 * callout. "Rating" holds the subtitle text as well. A null "category" attribute reaches
	 * getCategoryImageName through updateContent.
	 */
	public void showCallout(Graphic gr) {

		updateContent((String) gr.getAttributeValue("Rating"),
				(String) gr.getAttributeValue("Title"),
				(String) gr.getAttributeValue("SubTitle"),
				(String) gr.getAttributeValue("identity"),
				(String) gr.getAttributeValue("category"));

		// The geometry is the already projected point, so it can be given to setCoordinates
		// unchanged.
		Point location = (Point) gr.getGeometry();

		// Setting the distance between map marker and the bubble.
		if (directionON) {
		} else {

			// Adjusting callout layout parameters based on device screen size
			// (Low, Medium, Large or X Large)
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				System.out.println("Screen- X Large");
				callout.setMaxWidth(600);
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				System.out.println("Screen- Large");
				callout.setMaxWidth(600);
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				callout.setMaxWidth(600);
				System.out.println("Screen- Normal" + callout.getMaxHeight());
				callout.setMaxHeight(200);
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				callout.setMaxWidth(300);
				System.out.println("Screen- Small");
			} else {
				System.out.println("Screen- None");
			}

			// Adjusting callout tip based on size of pin icon
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// With inJustDecodeBounds set, only the marker's dimensions are read into opt; no
			// pixels are loaded.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.marker,
					opt);
			// Adjust pin icon bitmap
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			displayDensity = dm.density;
			System.out.println("Display Density = " + displayDensity);

			// The offset is half the marker bitmap height, scaled by density. For example,
			// outHeight 40 at density 1.5 gives 20 * 1.5 = 30. The value is kept so that
			// turnOffDirection can restore it after direction mode sets the offset to 0.
			callout_offsetVal = opt.outHeight / 2;
			callout_offsetVal = (int) (callout_offsetVal * (dm.density));

			callout.setOffset(0, callout_offsetVal);
		}
		// Setting callout position
		callout.setCoordinates(location);

		// Set content shown by Callout.
		callout.setContent(content);
		callout.show();

	}

	/**
	 * Runs AddPinToMap, which first clears every pin, then adds one for each record matching the
	 * id.
	 */
	public void showPinForIdentity(String id) {
		System.out.println("showPinForIdentitiy called" + id);
		new AddPinToMap(id).execute();
	}

	/**
	 * Clears the layer and adds a pin for each record with any value equal to id. The points are
	 * projected into the map's own spatial reference. These graphics carry no "category"
	 * attribute.
	 */
	public void showPinForCategory(String id) {
		System.out.println("showPinForCategory calleddD");
		graphicsLayer.removeAll();
		for (HashMap<String, String> loc : locations) {
			if (loc.containsValue(id)) {
				// lat and lon are stored as text and parsed here; text that is not a number makes
				// Double.valueOf throw NumberFormatException.
				double lat = Double.valueOf(loc.get("lat"));
				double lon = Double.valueOf(loc.get("lon"));

				Point p = new Point(lon, lat);

				Point point = (Point) GeometryEngine.project(p, SpatialReference
						.create(4326), map.getSpatialReference());
				System.out.println("Point AFTER trnasformation :" + point.getX()
						+ " " + point.getY());

				Point screenPoint = map.toScreenPoint(point);

				float shiftedX = (float) (screenPoint.getX() + 9);
				float shiftedY = (float) (screenPoint.getY() - 17);

				map.toMapPoint(shiftedX, shiftedY);

				HashMap<String, Object> attrMap = new HashMap<String, Object>();
				attrMap.put("Title", loc.get("title"));
				attrMap.put("SubTitle", loc.get("subtitle"));
				attrMap.put("Rating", loc.get("subtitle"));
				attrMap.put("identity", loc.get("identity"));
				System.out.println("Going to add graphic to graphicLayer");
				Graphic gr = new Graphic(point, pinIcon, attrMap, null);
				graphicsLayer.addGraphic(gr);
			}
		}
	}

	// Updates the content shown in the Callout.
	public void updateContent(String rating, String title, String subtitle,
			String identity, String categoryName) {

		// content is created in onCreate, so this guard matters only for calls made before then.
		if (content != null) {
			TextView txt = (TextView) content.findViewById(TITLE_ID);
			txt.setText(title);

			TextView subtxt = (TextView) content.findViewById(SUBTITLE_ID);
			subtxt.setText(subtitle);

			// categoryName must not be null, because getCategoryImageName calls replaceAll on it.
			// Graphics built by showPinForCategory carry no category attribute.
			String categoryImageName = getCategoryImageName(categoryName);

			// getIdentifier returns 0 when no drawable has that name.
			ImageView imageView = (ImageView) content.findViewById(IMAGE_ID);
			imageView.setImageResource(this.getResources().getIdentifier(
					categoryImageName, "drawable", this.getPackageName()));
		}

	}

	// Creates a view and adds it to the Callout the first time Callout is
	// shown.
	public View createContent() {
		// Called once from onCreate; the returned layout is reused for every callout, and
		// updateContent changes its children through their ids.
		int titleFontSize;
		int calloutWidth;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayDensity = dm.density;

		// For example, density 2.0 gives font size 10 and a 350-pixel-wide row, while density 1.5
		// gives 12 and 300. The row is always 250 pixels high.
		if (displayDensity > 1.9) {
			titleFontSize = 10;
			calloutWidth = 350;
			System.out.println("titleFontSize: " + titleFontSize + " calloutWidth: "+ displayDensity);

		} else {
			titleFontSize = 12;
			calloutWidth = 300;
			System.out.println("titleFontSize: " + titleFontSize + " calloutWidth: "+ calloutWidth);
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(calloutWidth, 250));
		layout.setOrientation(LinearLayout.HORIZONTAL);

		// Image
		ImageView imageView = new ImageView(this);
		// This id, like those given to the two TextViews, is what updateContent passes to
		// findViewById.
		imageView.setId(IMAGE_ID);
		LinearLayout.LayoutParams layoutParamsIcon = new LinearLayout.LayoutParams(
				40, 40);
		imageView.setLayoutParams(layoutParamsIcon);
		imageView.setPadding(0, 0, 2, 0);

		layout.addView(imageView);

		LinearLayout titleAndSubtitle = new LinearLayout(this);
		titleAndSubtitle.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		titleAndSubtitle.setOrientation(LinearLayout.VERTICAL);

		// Add a TextView to show the title.
		TextView titleView = new TextView(this);
		titleView.setId(TITLE_ID);
		titleView.setText("title");
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(titleFontSize);
		titleView.setTypeface(null, Typeface.BOLD);
		titleView.setPadding(2, 0, 0, 0);
		titleAndSubtitle.addView(titleView);

		// Add a TextView to show the subtitle
		TextView subTitleView = new TextView(this);
		subTitleView.setId(SUBTITLE_ID);

		// Xlarge, large and normal screens all cap both text views at 300 pixels; small and
		// unknown sizes cap them at 200.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			System.out.println("Screen- X Large");
			titleView.setMaxWidth(300);
			subTitleView.setMaxWidth(300);
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			System.out.println("Screen- X Large");
			titleView.setMaxWidth(300);
			subTitleView.setMaxWidth(300);
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			System.out.println("Screen- X Large");

			titleView.setMaxWidth(300);
			subTitleView.setMaxWidth(300);
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			System.out.println("Screen- Small");
			titleView.setMaxWidth(200);
			subTitleView.setMaxWidth(200);
		} else {
			titleView.setMaxWidth(200);
			subTitleView.setMaxWidth(200);
			System.out.println("Screen- None");
		}

		subTitleView.setText("sub title");
		subTitleView.setTextColor(Color.LTGRAY);
		subTitleView.setPadding(2, 0, 0, 0);

		subTitleView.setTextSize(10);
		titleAndSubtitle.addView(subTitleView);

		layout.addView(titleAndSubtitle);

		// The activity is the click listener, and onClick tells this button apart by reference, so
		// the field must hold the button added to the current content.
		bubbleBtn = new ImageButton(this);
		bubbleBtn.setPadding(1, 0, 1, 0);
		bubbleBtn.setImageResource(R.drawable.btn);
		bubbleBtn.setScaleType(ScaleType.FIT_CENTER);
		bubbleBtn.setBackgroundResource(R.color.black);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				40, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		bubbleBtn.setLayoutParams(layoutParams);
		bubbleBtn.setPadding(1, 0, 0, 0);
		layout.addView(bubbleBtn);
		bubbleBtn.setOnClickListener(this);
		return layout;
	}

	// *** Private variables for accelerometar & compass from here
	// ******************************************

	private SensorEventListener mySensorEventListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		// values[0] is the azimuth in degrees. When the isLandscape resource is true, 90 is
		// subtracted; for example, 30 becomes -60 before it reaches setRotationAngle.
		public void onSensorChanged(SensorEvent event) {
			
			boolean calloutIsShowing = false;

			// Rotation(if landscape, azimuth value for the compass is varid
			// different)
			deviceAzimut = event.values[0];
			if (getResources().getBoolean(R.bool.isLandscape)) {
				// do landscape stuff
				deviceAzimut = deviceAzimut - 90;
			}
			
			// Outside direction mode the azimuth is still recorded, so onClickDirection can rotate
			// to it at once. show is called again only when the callout was already up, so
			// rotating never opens a hidden callout.
			if (directionON) {
				if (callout.isShowing()){
					calloutIsShowing = true;
				}
				map.setRotationAngle(deviceAzimut);
				if (calloutIsShowing)
					callout.show();
				} 
			
		}

	};

	// *** GUI variables & methods from here
	// *******************************************************
	int callout_offsetVal;

	/**
	 * Only the five toolbar buttons are registered here; bubbleBtn gets its listener in
	 * createContent.
	 */
	private void setupViews() {

		// Register Listeners
		about.setOnClickListener(this);
		category.setOnClickListener(this);
		location.setOnClickListener(this);
		addrotation.setOnClickListener(this);
		search.setOnClickListener(this);
	}

	/**
	 * Init's member variables and other initialization that must be performed
	 * at startup
	 */
	private void initViews() {
		// Find Views
		about = (ImageButton) findViewById(R.id.about);
		category = (ImageButton) findViewById(R.id.category);
		location = (ImageButton) findViewById(R.id.location);
		addrotation = (ImageButton) findViewById(R.id.addrotation);
		search = (ImageButton) findViewById(R.id.search1);

		// pinIcon is static and shared by every graphic created in this file.
		directionON = false;
		pinIcon = new PictureMarkerSymbol(getResources().getDrawable(
				R.drawable.marker));

	}

	@Override
	protected void onPause() {
		// callout is dereferenced without a null check, so this relies on onCreate having run to
		// the end.
		System.out.println("onPause():callout.isShowing() "
				+ callout.isShowing());
		super.onPause();
		Log.d("SPMapActivity", "sensor" + mSensorManager);
		// Updates stop while paused; onResume registers the same listener again when the sensor
		// exists.
		mSensorManager.unregisterListener(mySensorEventListener, orientationSensor);
		Log.d("after trying to remove SPMapActivity", "sensor" + mSensorManager);
	}

	@Override
	protected void onResume() {
		// Any open callout is hidden on return; a pending identity below can show it again.
		if (callout != null)
			callout.hide();
		// The compass listener let go in onPause listens again.
		if (orientationSensor != null)
			mSensorManager.registerListener(mySensorEventListener,
					orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
		if (elementIdentity != null) {

			// Arrays.toString gives text such as "[a, b]", so this is a substring test against the
			// category names. Both branches pin the identity; only the second also shows the
			// callout.
			if (Arrays.toString(categories).contains(elementIdentity)) {
				System.out.println("SPMapActivity OnResume: INSIDE ");
				showPinForIdentity(elementIdentity);
			} else {
				showPinForIdentity(elementIdentity);
				callout.show();
			}
			// Cleared so that a later resume does not pin the same identity again.
			elementIdentity = null;
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		// Each test compares view references; a click matches at most one of these buttons.
		if (v == search) {
			turnOffDirection();
			onSearchRequested();
		}
		if (v == about) {
			onClickAbout();
		}
		if (v == bubbleBtn) {
			onClickBubble();
		}
		if (v == category) {
			onClickCategory();
		}
		if (v == location) {
			onClickLocation();
		}
		if (v == addrotation) { // direction
			onClickDirection();
		}

	}

	/**
	 * Passes the identity of the last tapped or URI-selected pin, which is empty after a tap that
	 * hit nothing.
	 */
	private void onClickBubble() {
		Intent intent = new Intent(this.getApplicationContext(),
				SPPhotoActivity.class);
		intent.putExtra("identity", calloutOnIdentity);
		startActivity(intent);
	}

	/**
	 * Does nothing unless direction mode is on. It resets rotation to north and restores the
	 * callout offset computed for the upright map.
	 */
	private void turnOffDirection() {
		if (directionON == true) {
			map.setRotationAngle(0.0);
			directionON = !directionON;
			addrotation.setImageResource(R.drawable.headingoff);
			callout.setOffset(0, callout_offsetVal);
			
		}

	}

	/**
	 * The callout is hidden while the mode changes and shown again afterwards if it was up.
	 * Turning the mode on first runs onClickLocation, while direction is still off, then applies
	 * the current azimuth and sets the callout offset to 0.
	 */
	private void onClickDirection() {
		boolean calloutIsShowing = false;
		if (callout.isShowing()){
			calloutIsShowing = true;
			callout.hide();
		}
		
		String msg;
		if (directionON) {
			msg = "Direction OFF";
			turnOffDirection();
		} else {

			onClickLocation();
			map.setRotationAngle(deviceAzimut);

			// Changing direction icon
			directionON = true;
			msg = "Direction ON";
			addrotation.setImageResource(R.drawable.headingon);
			callout.setOffset(0, 0);
		}
		if (calloutIsShowing)
			callout.show();
		
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	private void onClickLocation() {
		boolean calloutIsShowing = false;
		// A longitude of exactly 0 is treated as "no fix yet", since locx keeps its default until
		// the listener writes it.
		if (locx == 0)	{
			Toast toast = Toast.makeText(this,
					"Location is not available. Turn on GPS", Toast.LENGTH_SHORT);
			toast.show();
		}
		else {
			turnOffDirection();
			if (callout.isShowing()){
				calloutIsShowing = true;
				callout.hide();
			}
			Point wgspoint = new Point(locx,locy);
			// Built as Point(x = longitude, y = latitude) in WGS84, then projected into the map's
			// reference before zooming.
			Point mapPoint = (Point) GeometryEngine.project(wgspoint, SpatialReference.create(4326), map.getSpatialReference());
			map.zoomTo(mapPoint, 1.0f);
			if (calloutIsShowing)
				callout.show();
		}
	}

	/**
	 * Direction mode is switched off before the categories screen opens, so the map is upright
	 * when the user comes back.
	 */
	private void onClickCategory() {
		
		if (callout.isShowing())
			callout.hide();
		// Go To Categories Pane here
		turnOffDirection();
		Intent intent = new Intent(this, SPCategoriesTableActivity.class);
		startActivity(intent);
	}

	private void onClickAbout() {
		turnOffDirection();
		Intent intent = new Intent(this, SPInfoActivity.class);
		startActivity(intent);
	}

	/**
	 * Strips spaces, hyphens and commas, then lowercases. For example, "Lecture Halls, Block-A"
	 * becomes "lecturehallsblocka". A null catName throws.
	 */
	private String getCategoryImageName(String catName) {

		return catName.replaceAll(" ", "").replaceAll("-", "")
				.replaceAll(",", "").toLowerCase();

	}

	@Override
	public void onDestroy() {
		// elementIdentity is static, so it is cleared here to keep a destroyed instance's target
		// from reaching the next instance.
		map.pause();

		mSensorManager.unregisterListener(mySensorEventListener);
		elementIdentity = null;
		super.onDestroy();
	}

	/**
	 * Runs synchronously from onCreate, and only when the static list is empty, so a failed
	 * download is retried on the next onCreate.
	 */
	private void populateLocationsFromXML() {
		System.out.println("Inside Connectivity service");
		XMLParser parser = new XMLParser();

		String xml = parser.getXmlFromUrl(URL); // getting XML from URL

		// Checking for network connectivitiy
		if ( getSystemService(Context.CONNECTIVITY_SERVICE) == null ) {

			System.out.println("Inside Connectivity service");
			informNetworkConnectivityIssue();
			finish();
		}

		// A null xml leaves locations and categories unfilled and shows the no-network dialog.
		if (xml != null) {
			Document doc = parser.getDomElement(xml); // getting DOM element
			// Collects each distinct category value; they become the sorted categories array used
			// in onResume.
			Set<String> set = new HashSet<String>();

			NodeList nl = doc.getElementsByTagName(KEY_LOCATION);
			// looping through all location nodes <location>
			for (int i = 0; i < nl.getLength(); i++) {
				// creating new HashMap
				HashMap<String, String> hMap = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				// adding each child node to HashMap key => value
				hMap.put(KEY_CATEGORY, parser.getValue(e, KEY_CATEGORY));
				set.add(parser.getValue(e, KEY_CATEGORY));
				hMap.put(KEY_IDENTITY, parser.getValue(e, KEY_IDENTITY));
				hMap.put(KEY_TITLE, parser.getValue(e, KEY_TITLE));
				hMap.put(KEY_SUB, parser.getValue(e, KEY_SUB));
				hMap.put(KEY_LAT, parser.getValue(e, KEY_LAT));
				hMap.put(KEY_LON, parser.getValue(e, KEY_LON));
				hMap.put(KEY_PHOTO, parser.getValue(e, KEY_PHOTO));
				hMap.put(KEY_DESC, parser.getValue(e, KEY_DESC));
				hMap.put(KEY_PANORAMA, parser.getValue(e, KEY_PANORAMA));
				hMap.put(KEY_VIDEO, parser.getValue(e, KEY_VIDEO));
				hMap.put(KEY_LIVECAM, parser.getValue(e, KEY_LIVECAM));
				hMap.put(KEY_WORDS, parser.getValue(e, KEY_WORDS));
				// locations flows in list of hashmaps
				locations.add(hMap);
			}
			// The one-element array sets the element type. With exactly one category it is filled
			// in place, and with two or more a new array of the right size is returned.
			String[] cat = { KEY_LON };
			categories = set.toArray(cat);
			Arrays.sort(categories);
		} else {
			
			System.out.println("Inside NO XML service");
			informNetworkConnectivityIssue();

		}

	}

	/**
	 * The OK listener is empty; pressing it only dismisses the dialog.
	 */
	private void informNetworkConnectivityIssue() {
		new AlertDialog.Builder(this).setTitle("No Network")
				.setMessage("Cannot connect to Internet.  Please connect to WiFi or 3G.")

				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();

	}

	/**
	 * onPreExecute runs on the UI thread, showing a non-cancelable progress dialog and clearing
	 * every pin. doInBackground runs on a worker thread, adding the matching graphics.
	 * onPostExecute, back on the UI thread, zooms and dismisses the dialog.
	 */
	private class AddPinToMap extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;
		int pinCount = 0;
		String id = null;
		Point point;

		public AddPinToMap(String id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(SPMapActivity.this);
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("Please wait...");
			pd.show();
			graphicsLayer.removeAll();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// point and lastPinGraphic keep the last match, which is the one used for zoom and
			// callout when pinCount is 1.
			for (HashMap<String, String> loc : locations) {
				// containsValue checks every field. An id equal to a category name pins every
				// location in that category, while an identity usually pins one.
				if (loc.containsValue(id)) {
					pinCount++;
					double lat = Double.valueOf(loc.get("lat"));
					double lon = Double.valueOf(loc.get("lon"));

					Point p = new Point(lon, lat);
					// Projected from wgs84 to svy21 using the fields set in onCreate, not
					// map.getSpatialReference as in showPinForCategory.
					point = (Point) GeometryEngine.project(p, wgs84, svy21);

					HashMap<String, Object> attrMap = new HashMap<String, Object>();
					attrMap.put("Title", loc.get("title"));
					attrMap.put("SubTitle", loc.get("subtitle"));
					attrMap.put("Rating", loc.get("subtitle"));
					attrMap.put("identity", loc.get("identity"));
					attrMap.put("category", loc.get("category"));

					Graphic gr = new Graphic(point, pinIcon, attrMap, null);
					lastPinGraphic = gr;
					graphicsLayer.addGraphic(gr);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Zoom to the single pin, or to the campus when there are several
			if (pinCount == 1) {
				Envelope zoomExtent = new Envelope(point, 500, 500);
				map.setExtent(zoomExtent);
				// Show the callout after 0.5 sec
				Runnable r = new Runnable() {
					public void run() {
						showCallout(lastPinGraphic);
					}
				};
				// Posted to the main-thread handler, so showCallout runs on the UI thread half a
				// second after the extent is set.
				handler.postDelayed(r, 500);

			} else {
				Point wgspoint = new Point(103.7771, 1.310225);
				Point mapPoint = (Point) GeometryEngine.project(wgspoint, wgs84,
						svy21);

				Envelope zoomExtent = new Envelope(mapPoint, 1500, 1500);
				map.setExtent(zoomExtent);
			}
			// The dialog is dismissed only while it is still showing.
			if (pd !=null && pd.isShowing()){
			pd.dismiss();
			}

			super.onPostExecute(result);

		}

	}
	/**
	 * Sizes the GL viewport to the surface and clears the color and depth buffers on every frame;
	 * nothing else is drawn.
	 */
	class ClearRenderer implements GLSurfaceView.Renderer {
	    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	        // Do nothing.
	    }
	    public void onSurfaceChanged(GL10 gl, int w, int h) {
	        gl.glViewport(0, 0, w, h);
	    }
	    public void onDrawFrame(GL10 gl) {
	        gl.glClear(GL10.GL_COLOR_BUFFER_BIT |  GL10.GL_DEPTH_BUFFER_BIT);
	    }
	}

}
