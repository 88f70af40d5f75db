/*
 * Exercises the side menu and the sections it opens in HomeActivity. Each menu row swaps the shown
 * section, and back always returns to HomeFragment; the home button opens and closes the drawer.
 * Other tests cover the parts that need a running app: the no-location warning and the
 * name-ordered list it leads to, and privacy mode as it is stored, applied to a refresh and kept
 * across a new process. The new-restaurant form's checks and replies are tested too, as are the
 * version, debug and privacy pages reached from the info section.
 */
package com.fendalio;

import static com.fendalio.Device.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.fendalio.managers.SettingsManager;
import com.fendalio.search.SearchActivity;
import com.fendalio.side.AboutFragment;
import com.fendalio.side.HomeFragment;
import com.fendalio.side.InfoPrivacyFragment;
import com.fendalio.side.NewRestaurantFragment;
import com.fendalio.side.SettingsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SideMenuTest extends AppCase {

	@Test
	public void eachSideMenuRowShowsItsSectionAndBackReturnsHome() throws Exception {
		HomeActivity home = home();
		// Menu rows 0 to 4 map in this order to the five sections.
		Class<?>[] sections = { HomeFragment.class, NewRestaurantFragment.class, SettingsFragment.class, InfoPrivacyFragment.class, AboutFragment.class };
		for (int row = 0; row < sections.length; row++) {
			select(home, row);
			assertTrue(sections[row].isInstance(section(home)));
			// Back from any section must land on HomeFragment again before the next row is tested.
			back(home);
			assertTrue(section(home) instanceof HomeFragment);
		}

		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		View menu = home.findViewById(R.id.left_drawer);
		shadowOf(home).clickMenuItem(android.R.id.home);
		// The drawer animates, so its frames are run after each toggle before isDrawerOpen
		// reflects the new state.
		frames(home);
		assertTrue(drawer.isDrawerOpen(menu));
		shadowOf(home).clickMenuItem(android.R.id.home);
		frames(home);
		assertFalse(drawer.isDrawerOpen(menu));
		shadowOf(home).clickMenuItem(android.R.id.home);
		frames(home);
		// With the drawer opened by the third toggle, picking a row also closes it.
		select(home, 4);
		frames(home);
		assertFalse(drawer.isDrawerOpen(menu));

		shadowOf(home).clickMenuItem(R.id.menu_search);
		assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void withLocationOffHomeWarnsAndListsByNameWithoutDistance() throws Exception {
		// Both providers are off, so the launch path has no location to use.
		providers(false, false);
		Device.launch();
		HomeActivity home = loaded(Device.startNext(), R.id.plv_home);

		// The warning is a DialogFragment found by the tag no_location_dialog.
		DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("no_location_dialog");
		assertEquals(home.getString(R.string.gps_network_not_enabled), text(dialog.getView(), R.id.tv_title));
		// The first button starts the system's location source settings. The second only dismisses
		// the dialog, which then is no longer added.
		click(dialog.getView().findViewById(R.id.button_1));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
		click(dialog.getView().findViewById(R.id.button_2));
		assertFalse(dialog.isAdded());

		ListView list = list(home, R.id.plv_home);
		// Without a location the list is ordered by name, so it starts with Bistro Graefelfing,
		// and a restaurant row's distance text stays empty.
		assertEquals("Bistro Graefelfing", name(list, 0));
		assertEquals("", text(list.getChildAt(1), R.id.tv_distance));
	}

	@Test
	public void manualPrivacyModeIsKeptAndLeavesTheLocationOut() throws Exception {
		HomeActivity home = home();
		// Row 2 is SettingsFragment. Checking its privacy box stores the choice in the
		// app_settings preferences under manual_privacy_mode, as the next assertion reads back.
		select(home, 2);
		((CheckBox) section(home).getView().findViewById(R.id.cb_privacy_mode)).setChecked(true);
		back(home);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE).getBoolean("manual_privacy_mode", false));

		ListView list = list(home, R.id.plv_home);
		// Even with a fresh GPS fix, the refreshed list has 30 rows in the same name order, the
		// limit=30 page size, so the fix is not used while privacy mode is on.
		pull(home.findViewById(R.id.plv_home));
		Device.fix(LocationManager.GPS_PROVIDER, LAT, LNG, 20);
		Device.idleUntil(() -> rows(list) == 30 && name(list, 0).equals("Bistro Graefelfing"));

		// After a simulated restart the setting is read back as on, so it outlives the process.
		newProcess();
		Device.launch();
		assertTrue(SettingsManager.getInstance().isManualPrivacyMode());
	}

	@Test
	public void aNewRestaurantIsSentOnlyWithNameAndLocality() throws Exception {
		HomeActivity home = home();
		select(home, 1);
		View form = section(home).getView();
		// An empty form is refused before any sending, with the required-fields toast.
		click(form.findViewById(R.id.button_send));
		assertEquals(home.getString(R.string.toast_nres_required_fields), toast());

		((EditText) form.findViewById(R.id.et_name)).setText("  ");
		((EditText) form.findViewById(R.id.et_locality)).setText("Munich");
		// A name of only spaces gets past the required-fields check, but the send then reports
		// failure.
		click(form.findViewById(R.id.button_send));
		Device.idleUntil(() -> toast().equals(home.getString(R.string.toast_nres_report_failed)));

		((EditText) form.findViewById(R.id.et_name)).setText("Cafe & Bar Neu");
		// A name with an ampersand is accepted; the received toast appears and the form returns to
		// HomeFragment.
		click(form.findViewById(R.id.button_send));
		Device.idleUntil(() -> toast().equals(home.getString(R.string.toast_nres_report_received)));
		assertTrue(section(home) instanceof HomeFragment);
	}

	@Test
	public void infoLeadsToDebugAndPrivacyAndAboutShowsItsText() throws Exception {
		HomeActivity home = home();
		select(home, 3);
		View info = section(home).getView();
		// Row 3 is the info section, whose version row shows the app version 1.0.
		assertEquals("1.0", text(info.findViewById(R.id.infoprivacy_version), R.id.tv_text));

		click(info.findViewById(R.id.infoprivacy_debug));
		View debug = Device.startNext().findViewById(R.id.debug_location);
		// The debug screen lists provider, accuracy and latitude of the current fix on separate
		// lines.
		assertTrue(text(debug, R.id.tv_text).startsWith("Provider: gps\nAccuracy: 20.0\nLatitude: 48.137"));
		click(info.findViewById(R.id.infoprivacy_tos));
		// The terms row opens a screen titled Privacy.
		assertEquals("Privacy", text(Device.startNext().getWindow().getDecorView(), R.id.tv_title));

		select(home, 4);
		assertEquals("About us", text(section(home).getView(), R.id.tv_title));
	}
}
