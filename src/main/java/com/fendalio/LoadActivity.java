/*
 * Splash screen that shows the app version and checks connectivity, then sets up the manager
 * singletons, requests a location and downloads the main resources. The resource download replies
 * through the handler and the location arrives through a callback; both bump one shared counter,
 * and whichever arrives second opens HomeActivity and finishes. When offline, only a no-connection
 * dialog is shown and neither event is started. Finishing reports the time elapsed since onStart
 * as an analytics timing.
 */
package com.fendalio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.fendalio.managers.DownloadsManager;
import com.fendalio.managers.ResourcesManager;
import com.fendalio.managers.ServiceLocation;
import com.fendalio.managers.SettingsManager;
import com.fendalio.util.DialogFactory;
import com.fendalio.util.DialogType;

public class LoadActivity extends SherlockFragmentActivity {
	
	private Handler handler;
	private int semaphore = 0;
	private String appVersion = "";
	private long startTime = 0;
	
	@Override
	protected void onStart() {
		super.onStart();
		// Start of the timing sent by finish(); onStart follows onCreate, so the work begun there
		// is already under way.
		startTime = System.currentTimeMillis();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_load);
		
		AQuery aq = new AQuery(this);
		Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
		aq.id(R.id.tv_loclookup).text(getString(R.string.icon_location) + " " + getString(R.string.location_lookup)).typeface(font);
		
		PackageInfo pInfo;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Kept in a field so initAppServices can hand it to ResourcesManager; it stays empty
			// if the package lookup fails.
			appVersion = pInfo.versionName;
			aq.id(R.id.tv_version).text(appVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Home is opened once both the main resources and the location have arrived
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Each message counts as one arrival. If the location comes first, it raises
				// semaphore from 0 to 1; the resource message then sees 1 and opens Home.
				if (semaphore >= 1) {
					startActivity(new Intent(LoadActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				} else
					semaphore++;
				
				return true;
			}
		});
		
		// Without a network nothing is started, so neither callback fires and Home is not opened
		// from here.
		if (!isOnline())
			DialogFactory.buildDialog(DialogType.NO_CONNECTION).show(getSupportFragmentManager(), "no_connection_dialog");
		else {
			// Sets up the singletons before the location request and the download below, which use
			// them.
			initAppServices();
			startLocationUpdates();
			DownloadsManager.getInstance().downloadMainResources(handler);
		}
	}
	
	/**
	 * Overridden so every exit through finish, including the launch of Home, sends the load-time
	 * measurement.
	 */
	public void finish() {
		super.finish();
		
		Tracker tracker = EasyTracker.getInstance(this);
		tracker.send(MapBuilder
				.createTiming("Initial load", 
						System.currentTimeMillis() - startTime, 
						"App ready", 
						null)
				.build());
	}
	
	private void initAppServices() {
		ResourcesManager.getInstance().init(getApplicationContext());
		ResourcesManager.getInstance().setAppVersion(appVersion);
		SettingsManager.getInstance().init();
		DownloadsManager.getInstance().init();
	}
	
	private void startLocationUpdates() {
		ServiceLocation.LocationResult locationResult = new ServiceLocation.LocationResult(){
			@Override
			public void gotLocation(Location loc) {
	        	ResourcesManager.getInstance().setLocation(loc);
	        	
	        	if (semaphore >= 1) {
	        		startActivity(new Intent(LoadActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	        		finish();
				} else
					semaphore++;
	        } 
		};
		ServiceLocation.getInstance().getLocation(this, locationResult);
	}
	
	private boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A null NetworkInfo means there is no active network; a connection that is still
	    // connecting counts as online.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
}
