/*
 * Reads from system services whether the GPS provider and Wi-Fi are switched on.
 */
package com.fendalio.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

public class NetworkToolkit {

	public static boolean isGpsEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isWifiEnabled(Context context) {
		// The Wi-Fi manager is asked for through the application context rather than the caller's.
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.isWifiEnabled();
	}
}
