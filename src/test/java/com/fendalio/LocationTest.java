/*
 * Checks that the home screen listens for location only while it is in the foreground. With both
 * providers on, the app is launched, given a network fix and opened at HomeActivity, which then
 * holds one GPS listener. Pausing removes every listener, and resuming registers one again. A GPS
 * fix that arrives after resuming is then announced and stored as the current location.
 */
package com.fendalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;

import com.fendalio.managers.ResourcesManager;
import com.fendalio.managers.SettingsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

public class LocationTest extends AppCase {

	@Test
	public void updatesStopWhileNoScreenShowsAndALateGpsFixIsAnnounced() throws Exception {
		providers(true, true);
		Device.launch();
		Device.fix(LocationManager.NETWORK_PROVIDER, LAT, LNG, 300);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, Device.nextStarted()).setup();
		ShadowLocationManager lm = shadowOf(Device.locationManager());
		assertEquals(1, lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

		home.pause();
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
		// This is set while the screen is paused, so the assertion after resume shows that
		// resuming switches auto privacy mode back off.
		SettingsManager.getInstance().setAutoPrivacyMode(true);
		home.resume();
		assertEquals(1, lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertFalse(SettingsManager.getInstance().isAutoPrivacyMode());

		Device.fix(LocationManager.GPS_PROVIDER, LAT, LNG, 10);
		// Idling the main looper runs the work the GPS fix posted, so the toast, the reload flag
		// and the stored location are read only after it has been handled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(home.get().getString(R.string.new_gps_position), toast());
		assertFalse(ResourcesManager.getInstance().isReloadListsWithGeo());
		assertEquals(LocationManager.GPS_PROVIDER, ResourcesManager.getInstance().getLocation().getProvider());
	}
}
