package com.fendalio.managers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton that asks the GPS and network providers for a fix and reports it through
 * LocationResult. After 30 seconds without a fix, it falls back to the last known locations.
 */
public class ServiceLocation {

	private static ServiceLocation instance = new ServiceLocation();

	public static ServiceLocation getInstance() {
		if (instance == null) {
			instance = new ServiceLocation();
		}
		return instance;
	}

	private ServiceLocation() {
	}

	private Timer timer;
	private LocationManager lm;
	private LocationResult locationResult;
	private boolean gpsEnabled = false;
	private boolean networkEnabled = false;
	private boolean isGpsFinished = false;
	private boolean isNetworkFinished = false;
	private long lastPositionTime;
	/**
	 * In milliseconds: 15*60*1000 = 900000. restartUpdates re-requests both providers only once
	 * the last fix is at least this old.
	 */
	private final static int DEADLINE = 15*60*1000; // 15 minutes 
	private long startTimeGps;
	
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	/**
	 * A GPS fix is taken as final, so it stops both providers and sends the load time measured
	 * from startTimeGps.
	 */
	LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location location) {
			setNewLocation(location);	
			// Remove update from GPS location
			lm.removeUpdates(this);
			// Only the GPS flag is set here, even though network updates are removed too.
			isGpsFinished = true;
			// Remove update from Network location
			lm.removeUpdates(locationListenerNetwork);
			// GA Timing (load gps)
			Tracker easyTracker = EasyTracker.getInstance(ResourcesManager.getInstance().getApplicationContext());
			easyTracker.send(MapBuilder.createTiming("Initial load", System.currentTimeMillis() - startTimeGps , "GPS load" , null).build());
		}
		public void onProviderDisabled(String provider) {
		}
		public void onProviderEnabled(String provider) {
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * A network fix stops only network updates, so GPS can still deliver a later fix.
	 */
	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			setNewLocation(location);
			// Remove update from Network location
			lm.removeUpdates(this);
			isNetworkFinished = true;
		}
		public void onProviderDisabled(String provider) {
		}
		public void onProviderEnabled(String provider) {
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * A provider whose check throws keeps its previous flag, which is false on the first call.
	 * With both off, the caller gets an empty "privacy" location, auto privacy mode is set, and
	 * false is returned.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		if (lm == null)
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// exceptions will be thrown if provider is not permitted.
		try {
			gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		// It always requires location
		if (!gpsEnabled && !networkEnabled) {
			locationResult.gotLocation(new Location("privacy")); // create and send an empty location
			SettingsManager.getInstance().setAutoPrivacyMode(true); // set privacy mode
		}
		
		return startUpdates();
	}

	/**
	 * Relies on lm having been created by an earlier getLocation call.
	 */
	public boolean checkProviders() {
		// exceptions will be thrown if provider is not permitted.
		try {
			gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		// Requires location
		if (gpsEnabled || networkEnabled)
			return true;
		else
			return false;
	}
	
	private boolean startUpdates() {
		// Both provider disabled, then return false
		if(!gpsEnabled && !networkEnabled)
			return false;

		// at least one provider is enabled

		if(gpsEnabled) {
			// Request location to GPS
			lm.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps );
			// GA: start time for Initial Load
			startTimeGps = System.currentTimeMillis();
		}

		if(networkEnabled) {
			// Request location to Network
			lm.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork );
		}
		// Cancelled by the first fix in setNewLocation or by the next request; otherwise
		// GetLastLocation runs after 30000 ms on the timer's own thread.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		// Wait 30 sec and return last known position
		timer.schedule( new GetLastLocation(), 30000 );
		return true;
	}

	public void restartUpdates() {
		// At least one provider not finished, re-request updates for all available providers 
		if(networkEnabled && !isNetworkFinished)
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
		if(gpsEnabled && !isGpsFinished)
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);

		// All providers finished and DIFF > DEADLINE, re-request updates for all available providers
		if(isNetworkFinished && isGpsFinished) {
			Date d = new Date();
			// lastPositionTime is the fix time from Location.getTime. For example, a fix taken
			// 900000 ms ago meets the deadline and restarts both providers.
			if(d.getTime() - lastPositionTime >= DEADLINE) {
				if(networkEnabled) {
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
					isNetworkFinished = false;
				}
				if(gpsEnabled) {
					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
					isGpsFinished = false;
					// GA: start time for Initial Load
					startTimeGps = System.currentTimeMillis();
				}
			}
		}
	}

	public void stopUpdates() {
		lm.removeUpdates(locationListenerNetwork);
		lm.removeUpdates(locationListenerGps);
	}

	/**
	 * The result is notified before ResourcesManager stores the location, so the callback still
	 * sees the previous location there.
	 */
	private void setNewLocation(Location location) {
		locationResult.gotLocation(location);	
		ResourcesManager.getInstance().setLocation(location);	
		lastPositionTime = location.getTime();
		if(timer != null)
			timer.cancel();
	}

	/**
	 * Picks the newer of the two last known fixes, and equal times go to network. Unlike
	 * setNewLocation, it does not update ResourcesManager.
	 */
	class GetLastLocation extends TimerTask {
		@Override
		public void run() {
			Location gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			// Set most updated between GPS and Network
			if(gps_loc != null && net_loc != null) {
				if(gps_loc.getTime() > net_loc.getTime())
					locationResult.gotLocation(gps_loc);
				else
					locationResult.gotLocation(net_loc);
				return;
			}

			if(gps_loc != null) {
				locationResult.gotLocation(gps_loc);
				return;
			}
			if(net_loc != null) {
				locationResult.gotLocation(net_loc);
				return;
			}
			
			// All providers not working, create and send an empty location
			locationResult.gotLocation(new Location("privacy"));
			// set privacy mode
			SettingsManager.getInstance().setAutoPrivacyMode(true);
		}

	}

	public void setLocationResult(LocationResult locationResult) {
		this.locationResult = locationResult;
	}

	/**
	 * Method used to reset control variables general
	 */
	public void resetControlVariables() {	
		isNetworkFinished = false;
		isGpsFinished = false;
	}

}
