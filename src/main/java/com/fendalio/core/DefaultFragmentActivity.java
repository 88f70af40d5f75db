/*
 * Base activity for the app's screens. On creation it relaunches the whole app if ResourcesManager
 * reports it is not alive, loads the icon font, and registers a location callback that announces a
 * new GPS fix with a custom toast. Resume and pause are reported to DefaultApplication, and
 * resuming with location providers enabled turns off automatic privacy mode.
 */
package com.fendalio.core;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.androidquery.AQuery;
import com.fendalio.R;
import com.fendalio.managers.ResourcesManager;
import com.fendalio.managers.ServiceLocation;
import com.fendalio.managers.SettingsManager;

public class DefaultFragmentActivity extends SherlockFragmentActivity {

	protected Typeface font;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
  
        // appReload ends the process with System.exit, so in that case the rest of onCreate does
        // not run.
        if (!ResourcesManager.getInstance().isAlive()) {
        	appReload();
        }
        
        font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        
        ServiceLocation.LocationResult locationResult = new ServiceLocation.LocationResult(){
			@Override
			public void gotLocation(Location loc) {
				// Only GPS fixes trigger the toast and the flag change; fixes from other providers
				// do nothing here.
				if (loc.getProvider().equals(LocationManager.GPS_PROVIDER)) {
					createCustomToast(getString(R.string.new_gps_position));
					ResourcesManager.getInstance().setReloadListsWithGeo(false);
				}
			}
        };
        ServiceLocation.getInstance().setLocationResult(locationResult);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		DefaultApplication.activityPaused();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		boolean enabled = ServiceLocation.getInstance().checkProviders();
		if (enabled)
			SettingsManager.getInstance().setAutoPrivacyMode(false);
		DefaultApplication.activityResumed();
	}
	
	public void appReload() {
		Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName() );
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mStartActivity);
		System.exit(0);
	}
	
	public void createCustomToast(String msg) {		
		// Posted to the UI thread so callers on any thread can use this method; the views and the
		// toast are built there.
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		        LayoutInflater inflater = getLayoutInflater();
				View toastLayout = inflater.inflate(R.layout.custom_toast, (ViewGroup)findViewById(R.id.toast_layout_root));
				AQuery toastAq = new AQuery(toastLayout);
				toastAq.id(R.id.tv_text).text(msg);
				
				Toast toast = new Toast(getApplicationContext());
				// Placed 150 pixels up from the bottom edge and shown for the long duration.
				toast.setGravity(Gravity.BOTTOM, 0, 150);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(toastLayout);
				toast.show();
		    }
		});
	}
}
