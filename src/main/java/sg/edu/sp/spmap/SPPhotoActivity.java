/*
 * Shows one campus location's photo and description, chosen by the "identity" string passed in the
 * launching intent. onCreate finds that location's record in SPMapActivity.locations, downloads
 * its photo, fills the views, then makes this activity the click listener of all three buttons.
 * The record's panorama, video and livecam strings stay in fields and are later handed to
 * SPPanoramaActivity, SPLiveCamActivity or an external video viewer. initViews must run before
 * setupViews, because it assigns the button fields that setupViews uses.
 */
package sg.edu.sp.spmap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class SPPhotoActivity extends Activity implements View.OnClickListener{

	ImageButton panoBtn, vdoBtn, livecamBtn;
	TextView descTV;
	
	String identity;
	String photoFileName;
	String locDescription;
	String panorama;
	String video;
	String livecam;
	static final String photoURL = "http://maps.campus.example/photos/";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);
		identity = this.getIntent().getStringExtra("identity");
		initViews();
		setupViews();
		
		// The video button is shown only when both the panorama and video strings are non-empty;
		// the live-cam button needs only a non-empty livecam.
		if (panorama.length() > 0 && video.length() > 0) {
			vdoBtn.setVisibility(View.VISIBLE);
		}
		
		if (livecam.length() > 0) {
			livecamBtn.setVisibility(View.VISIBLE);
		}
		
	}

	private void initViews() {
		System.out.println("identity value is " + identity);
		// This lookup must come first, since it sets photoFileName and the other strings used
		// below.
		getImageNameAndDescriptionFromXML();
		ImageView locImg = (ImageView) findViewById(R.id.locationimage);
        Drawable locImgDrawable = null; 
        try {
            // The photo is fetched synchronously; a photo value of "a.jpg" gives photoURL +
            // "a.jpg". On either exception the drawable stays null, so the image view is cleared.
            locImgDrawable = drawable_from_url(photoURL + photoFileName, "ignore");
        } catch (MalformedURLException e) {
        	System.out.println("MalFormed URL exception");
            e.printStackTrace();
        } catch(IOException e) {
        	System.out.println("IO exception in initViews");
        	e.printStackTrace();
        }
        locImg.setImageDrawable(locImgDrawable);

        TextView descTV = (TextView) findViewById(R.id.description);
        descTV.setText(locDescription);
        
        panoBtn = (ImageButton) findViewById(R.id.panoramabtn);
        vdoBtn = (ImageButton) findViewById(R.id.vdobtn);
        livecamBtn = (ImageButton) findViewById(R.id.livecambtn);
	}

	private void setupViews() {
		panoBtn.setOnClickListener(this);
		vdoBtn.setOnClickListener(this);
		livecamBtn.setOnClickListener(this);
	}
	
	@SuppressLint({ "ParserError", "ParserError" })
	@Override
	public void onClick(View v) {
		System.out.println("onClick called in PhotoActivity");
		// Compares by reference against the button fields set in initViews.
		if (v == panoBtn) {
			onPanoramaClicked();
		}
		if (v == vdoBtn) {
			onVideoClicked();
		}
		if (v == livecamBtn) {
			onLiveCamClicked();
		}	
	}

	private void onLiveCamClicked() {
		
		Intent i = new Intent(getApplicationContext(),SPLiveCamActivity.class);
		i.putExtra("livecam", livecam);
		System.out.println("livecam value PUT as: "+livecam);
		startActivity(i);
	}

	private void onVideoClicked() {
		System.out.println("Video Button Clicked");
		
		
		try {
	    	String videoURL = "http://maps.campus.example/videos/";
	    	Intent i = new Intent(Intent.ACTION_VIEW);
      		i.setDataAndType(Uri.parse(videoURL+video), "video/*");
      		startActivity(i);
	    } catch (Exception e) {
	      Log.d("SPVideoActivity", "Error:" + e);
	    }
	}

	private void onPanoramaClicked() {
		System.out.println("Panorma Button Clicked");
		
		Intent i = new Intent(getApplicationContext(),SPPanoramaActivity.class);
    	i.putExtra("panorama", panorama);
    	System.out.println("panorama value PUT as: "+panorama);
    	startActivity(i);
		
	}

	private void getImageNameAndDescriptionFromXML() {
		System.out.println("getImageNameAndDescriptionFromXML called. identity: " + identity);
		for (HashMap<String, String> loc: SPMapActivity.locations) {
			// containsValue checks identity against every value in the record, not one named key.
			// The loop never stops early, so the last matching record wins; if none matches, the
			// fields stay null.
			if (loc.containsValue(identity)) {
				System.out.println("got the location: " + loc.toString());
				photoFileName = loc.get("photos");
				System.out.println("photo: "+photoFileName);
				locDescription = loc.get("description");
				panorama = loc.get("panorama");
				video = loc.get("video");
				livecam = loc.get("livecam");
				System.out.println("description: "+locDescription);
			}
		}
	}
	
	 Drawable drawable_from_url(String url, String src_name)
	            throws MalformedURLException, IOException {

	        // Closing in finally releases the stream whether decoding succeeds or throws.
	        InputStream in = (InputStream) (new URL(url)).getContent();
	        try {
	        	return Drawable.createFromStream(in, src_name);
	        } finally {
	        	in.close();
	        }
	        }

	
}
