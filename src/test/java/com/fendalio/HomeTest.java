/*
 * Checks Home's restaurant list paging, the two-step pull-to-refresh, the location warning banner,
 * and the keyword buttons and rows that start other screens. Each test reaches Home through
 * AppCase.home or, where the fix must differ, through Device calls of its own.
 */
package com.fendalio;

import static com.fendalio.Device.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.fendalio.core.Restaurant;
import com.fendalio.managers.ResourcesManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppCase {

	@Test
	public void homeListsTheNearestPageAndTheNextOneOnScroll() throws Exception {
		HomeActivity home = home();
		ListView list = list(home, R.id.plv_home);
		// The first page holds 30 restaurants, nearest first.
		assertEquals(30, rows(list));
		assertEquals("Trattoria Isar", name(list, 0));
		assertTrue(tracked("&cd=Home"));

		// Scrolling close to the end asks for the next page; the server adds 2 more, making 32.
		list.setSelection(list.getCount() - 2);
		Device.idleUntil(() -> rows(list) == 32);
	}

	@Test
	public void refreshLooksUpTheLocationOnceThenReloadsWithoutIt() throws Exception {
		// Both providers on, so the refresh can take a network fix first and a GPS fix later.
		providers(true, true);
		HomeActivity home = home();
		ListView list = list(home, R.id.plv_home);
		PullToRefreshListView plv = (PullToRefreshListView) home.findViewById(R.id.plv_home);

		pull(plv);
		// The first pull waits for a new position and says so in the loading layout.
		assertEquals(home.getString(R.string.location_lookup), text(home.findViewById(R.id.loading_layout), R.id.tv_text));
		// A coarse network fix reloads the list around it; the finer GPS fix then reloads it again
		// and shows the new-position toast.
		Device.fix(LocationManager.NETWORK_PROVIDER, 48.11, 11.58, 200);
		Device.idleUntil(() -> rows(list) == 30 && name(list, 0).equals("Brauhaus Giesing"));
		Device.fix(LocationManager.GPS_PROVIDER, 48.1301, 11.5951, 10);
		Device.idleUntil(() -> rows(list) == 30 && name(list, 0).equals("Pizzeria Napoli"));
		assertEquals(home.getString(R.string.new_gps_position), toast());
		// Once that lookup is done the flag is off, so the next pull reloads with no lookup and
		// shows data_loading; afterwards the flag is back on.
		assertFalse(ResourcesManager.getInstance().isReloadListsWithGeo());

		pull(plv);
		assertEquals(home.getString(R.string.data_loading), text(home.findViewById(R.id.loading_layout), R.id.tv_text));
		Device.idleUntil(() -> rows(list) == 30 && !plv.isRefreshing());
		assertTrue(ResourcesManager.getInstance().isReloadListsWithGeo());
	}

	@Test
	public void anInaccurateLocationShowsTheWarningBanner() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi off and an 800 m network fix make Home show the warning with the no-Wi-Fi message.
		wifi.setWifiEnabled(false);
		providers(true, true);
		Device.launch();
		Device.fix(LocationManager.NETWORK_PROVIDER, LAT, LNG, 800);
		HomeActivity home = loaded(Device.startNext(), R.id.plv_home);

		View warn = home.findViewById(R.id.warn_notification);
		assertEquals(View.VISIBLE, warn.getVisibility());
		assertTrue(text(warn, R.id.tv_warning_msg).endsWith(home.getString(R.string.warning_msg_nowifi)));
		click(warn.findViewById(R.id.tv_warning_msg));
		// The message opens the system settings; the close label hides the banner.
		assertEquals(Settings.ACTION_SETTINGS, started().getAction());
		click(warn.findViewById(R.id.tv_close));
		assertEquals(View.GONE, warn.getVisibility());

		wifi.setWifiEnabled(true);
		// Row 4 opens About above Home; Back brings Home's view back, and with Wi-Fi now on the
		// banner carries the inaccurate-position message.
		select(home, 4);
		back(home);
		warn = home.findViewById(R.id.warn_notification);
		assertTrue(text(warn, R.id.tv_warning_msg).endsWith(home.getString(R.string.warning_position_inaccurate)));
	}

	@Test
	public void keywordButtonsOpenResultsAndRowsOpenDetail() throws Exception {
		HomeActivity home = home();
		// The first keyword button starts results for Sushi with the category "Type icons".
		click(home.findViewById(R.id.ib_top_01));
		Intent results = started();
		assertEquals("Sushi", results.getStringExtra("keyword"));
		assertEquals("Type icons", results.getStringExtra("event_category"));

		ListView list = list(home, R.id.plv_home);
		// Row 1 plus the header count; Detail receives the same restaurant in its place extra.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Restaurant place = started().getParcelableExtra("place");
		assertEquals(name(list, 1), place.getName());
	}
}
