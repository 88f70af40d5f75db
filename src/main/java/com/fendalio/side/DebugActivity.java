/*
 * Shows a read-only diagnostics screen with three cards: the current location, the display
 * density, and the app version with the language. onCreate builds each card's text from the
 * ResourcesManager and SettingsManager singletons and writes it into the title and text views
 * nested in that card. onStart reports a "Debug" screen view to Google Analytics, and the action
 * bar's home button acts as back.
 */
package com.fendalio.side;

import android.location.Location;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.fendalio.R;
import com.fendalio.core.DefaultFragmentActivity;
import com.fendalio.managers.ResourcesManager;
import com.fendalio.managers.SettingsManager;
import com.fendalio.util.NetworkToolkit;

public class DebugActivity extends DefaultFragmentActivity {

	public DebugActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		AQuery aQuery = new AQuery(this);
		
		// A location must already be stored in ResourcesManager before this screen opens, since
		// its fields are read directly with no check.
		Location location = ResourcesManager.getInstance().getLocation();
		// Builds four "label: value" lines joined by newlines, with each label taken from a string
		// resource.
		String text = getString(R.string.provider) + ": " + location.getProvider() + "\n" +
						  getString(R.string.accuracy) + ": " + location.getAccuracy() + "\n" +
						  getString(R.string.latitude) + ": " + location.getLatitude() + "\n" +
						  getString(R.string.longitude) + ": " + location.getLongitude();
		
		// Each card only shows information, so it is made non-clickable. Its tv_title and tv_text
		// are looked up inside the card because every card holds its own pair with the same ids.
		aQuery.id(findViewById(R.id.debug_location)).clickable(false);
		aQuery.id(findViewById(R.id.debug_location).findViewById(R.id.tv_title)).text(getString(R.string.location_info));
		aQuery.id(findViewById(R.id.debug_location).findViewById(R.id.tv_text)).text(text);
		
		// Shows the numeric density followed by its named form in parentheses on a single line.
		text = getString(R.string.density) + ": " + SettingsManager.getInstance().getDisplayDensityNumber() + 
				   " (" + SettingsManager.getInstance().getDisplayDensity() + ")";
		
		aQuery.id(findViewById(R.id.debug_display)).clickable(false);
		aQuery.id(findViewById(R.id.debug_display).findViewById(R.id.tv_title)).text(getString(R.string.display_info));
		aQuery.id(findViewById(R.id.debug_display).findViewById(R.id.tv_text)).text(text);
		
		// Prefixes the version with "v" and puts the language on the line below it.
		text = "v" + ResourcesManager.getInstance().getAppVersion() + "\n" +
				   getString(R.string.language) + ": " + SettingsManager.getInstance().getLanguage();
		
		aQuery.id(findViewById(R.id.debug_more)).clickable(false);
		aQuery.id(findViewById(R.id.debug_more).findViewById(R.id.tv_title)).text(getString(R.string.more_info));
		aQuery.id(findViewById(R.id.debug_more).findViewById(R.id.tv_text)).text(text);
		
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		// Sending from onStart rather than onCreate counts every return to this screen, not only
		// its first creation.
		sendAnalyticsData();
		
	}
	
	private void sendAnalyticsData() {
		
		GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
		Tracker tracker = ga.getTracker(getResources().getString(R.string.ga_trackingId));
		
		// Metric 4 carries the GPS state as the string "true" or "false", and Fields.SCREEN_NAME
		// sets the screen name.
		tracker.send(MapBuilder.createAppView()
    			.set(Fields.customMetric(1), ResourcesManager.getInstance().getTrackingLocation())
    			.set(Fields.customMetric(4), "" + NetworkToolkit.isGpsEnabled(this))
    			.set(Fields.SCREEN_NAME, "Debug")
    			.build());
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The home (up) button simply goes back, so the screen returns to whatever opened it.
		// Every other item is passed to the superclass.
		switch (item.getItemId()) {
		    case android.R.id.home:
		        onBackPressed();
		        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
		
	}

}
