/*
 * Shows the privacy text as its own screen. It reuses the about layout but fills the title and
 * text from the privacy strings in ResourcesManager, parsed as HTML. Each time the screen starts
 * it reports a "Privacy" screen view to Google Analytics, and the action bar's home button acts as
 * back.
 */
package com.fendalio.side;

import android.os.Bundle;
import android.text.Html;

import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.fendalio.R;
import com.fendalio.core.DefaultFragmentActivity;
import com.fendalio.managers.ResourcesManager;
import com.fendalio.util.NetworkToolkit;

public class DisplayPrivacyActivity extends DefaultFragmentActivity {

	public DisplayPrivacyActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_about);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		AQuery aQuery = new AQuery(this);
		
		// Views are found by id on the activity-rooted AQuery because setContentView has already
		// attached the layout.
		aQuery.id(R.id.tv_title).text(Html.fromHtml(ResourcesManager.getInstance().getPrivacyTitle()));
		aQuery.id(R.id.tv_text).text(Html.fromHtml(ResourcesManager.getInstance().getPrivacyText()));
		
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		sendAnalyticsData();
		
	}
	
	private void sendAnalyticsData() {
		
		GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
		Tracker tracker = ga.getTracker(getResources().getString(R.string.ga_trackingId));
		
		// Custom metric 1 carries the tracking location from ResourcesManager, and metric 4
		// carries the GPS state as the string "true" or "false".
		tracker.send(MapBuilder.createAppView()
    			.set(Fields.customMetric(1), ResourcesManager.getInstance().getTrackingLocation())
    			.set(Fields.customMetric(4), "" + NetworkToolkit.isGpsEnabled(this))
    			.set(Fields.SCREEN_NAME, "Privacy")
    			.build());
		
	}
	
	// ----------------------------
	// Menu
	// ----------------------------
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The home (up) button goes back to the screen that opened this one. Every other item
		// falls through to the superclass.
		switch (item.getItemId()) {
		    case android.R.id.home:
		        onBackPressed();
		        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
		
	}
	
}
