/*
 * Checks LoadActivity: with a connection it shows the version and starts Home once both startup
 * results are in, finishing itself; without one it shows the no-connection dialog, whose two
 * buttons both finish it.
 */
package com.fendalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import com.fendalio.managers.ResourcesManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoadActivityTest extends AppCase {

	@Test
	public void onlineStartOpensHomeWithTheNearbyList() throws Exception {
		LoadActivity load = Device.launch();
		// The version name the loading screen shows.
		assertEquals("1.0", text(load.getWindow().getDecorView(), R.id.tv_version));
		Device.fix(LocationManager.GPS_PROVIDER, LAT, LNG, 20);
		HomeActivity home = loaded(Device.startNext(), R.id.plv_home);

		assertTrue(load.isFinishing());
		assertEquals("Trattoria Isar", name(list(home, R.id.plv_home), 0));
		assertTrue(tracked("Initial load"));
	}

	@Test
	public void offlineStartShowsTheNoConnectionDialog() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, which LoadActivity takes as offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		LoadActivity load = Device.launch();
		DialogFragment dialog = (DialogFragment) load.getSupportFragmentManager().findFragmentByTag("no_connection_dialog");
		assertEquals(load.getString(R.string.no_connection_enabled), text(dialog.getView(), R.id.tv_title));
		// button_2 opens the data roaming settings and finishes.
		click(dialog.getView().findViewById(R.id.button_2));
		assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, started().getAction());
		assertTrue(load.isFinishing());

		load = Device.launch();
		dialog = (DialogFragment) load.getSupportFragmentManager().findFragmentByTag("no_connection_dialog");
		// button_1 only finishes, so no activity is started.
		click(dialog.getView().findViewById(R.id.button_1));
		assertTrue(load.isFinishing());
		assertNull(started());
	}

	@Test
	public void homeOpensWhenTheSecondOfTheTwoStartupResultsArrives() throws Exception {
		Device.launch();
		// Home's main teaser resources arrive first, but with no fix yet Home is not started.
		Device.idleUntil(() -> ResourcesManager.getInstance().getHomeMainTeaser() != null);
		assertNull(started());

		Device.fix(LocationManager.GPS_PROVIDER, LAT, LNG, 20);
		// The fix is the second result, and Home follows it.
		assertNotNull(Device.startNext());
	}
}
