/*
 * Drives the results, search and map screens from the home screen. The pizza helper taps the first
 * home tile, and the other tests start from the results list it opens. A search run from there,
 * from the search teaser or from the query box replaces the list or starts a new results screen.
 * The intent extra event_category records which of these started it. The map screen shows its
 * markers as list rows, and tapping a row leads through an info window to a restaurant detail
 * intent.
 */
package com.fendalio;

import static com.fendalio.Device.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fendalio.core.Restaurant;
import com.fendalio.detail.DetailActivity;
import com.fendalio.map.MapActivity;
import com.fendalio.results.ResultsActivity;
import com.fendalio.search.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ResultsTest extends AppCase {

	/**
	 * Taps the home tile and waits for the list of the activity it starts. Its 7 rows with
	 * Trattoria Isar first match the count and first name that a Pizza download gives in
	 * RulesTest.
	 */
	private static ResultsActivity pizza() throws Exception {
		click(home().findViewById(R.id.ib_top_00));
		return loaded(Device.startNext(), R.id.plv_results);
	}

	@Test
	public void resultsListTheKeywordsRestaurantsAndANewQuery() throws Exception {
		ResultsActivity results = pizza();
		ListView list = list(results, R.id.plv_results);
		assertEquals(7, rows(list));
		assertEquals("Trattoria Isar", name(list, 0));
		// The search is tracked as an analytics event: &ea carries the action and &ev the value,
		// which here is the result count, 7.
		assertTrue(tracked("&ea=Search") && tracked("&ev=7"));

		searchView(results).setQuery("Sushi", true);
		// A query typed on the results screen reloads the same list asynchronously, so the looper
		// is idled until the list holds only the Sushi match.
		Device.idleUntil(() -> rows(list) == 1 && name(list, 0).equals("Sushi Garden"));
		// The first restaurant row comes after the list's header views, so its position equals the
		// header count.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals(DetailActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void resultsToastWhenNothingIsFoundOrNoDataArrives() throws Exception {
		ResultsActivity results = pizza();
		searchView(results).setQuery("Dim sum", true);
		// A search with no matches is reported by a toast, not by an empty list.
		Device.idleUntil(() -> results.getString(R.string.no_results_found).equals(ShadowToast.getTextOfLatestToast()));

		searchView(results).setQuery("100%", true);
		// The 100% query is the same one that gives ack 0 in RulesTest. Its failure ends in the
		// JSON warning toast, and the wait also requires that toast to have a view.
		Device.idleUntil(() -> ShadowToast.getLatestToast().getView() != null && toast().equals(results.getString(R.string.warning_json_null)));
	}

	@Test
	public void searchOpensResultsFromTheTeaserAndTheQueryBox() throws Exception {
		shadowOf(home()).clickMenuItem(R.id.menu_search);
		SearchActivity search = Device.startNext();
		ListView teaser = (ListView) search.findViewById(R.id.lv_search_teaser);
		assertEquals(7, teaser.getCount());
		// The teaser lists 7 keywords, and position 4, the fifth, is Bavarian.
		teaser.performItemClick(null, 4, 0);
		Intent fromTeaser = started();
		assertEquals("Bavarian", fromTeaser.getStringExtra("keyword"));
		assertEquals("Search teaser", fromTeaser.getStringExtra("event_category"));

		searchView(search).setQuery("Tapas", true);
		ResultsActivity results = loaded(Device.startNext(), R.id.plv_results);
		// A results screen started from the query box carries Search field as its category, where
		// the teaser carries Search teaser.
		assertEquals("Search field", results.getIntent().getStringExtra("event_category"));
		assertEquals("Tapas Bar Sol", name(list(results, R.id.plv_results), 0));
	}

	@Test
	public void theMapListsAMarkerPerRestaurantAndOpensDetailFromItsInfoWindow() throws Exception {
		click(pizza().findViewById(R.id.button_map));
		MapActivity map = Device.startNext();
		ListView markers = find(map.getSupportFragmentManager().findFragmentById(R.id.map).getView(), ListView.class);
		// Eight rows: the user's own position comes first, then one row per restaurant, which is
		// the seven from the list.
		assertEquals(8, markers.getCount());
		Drawable[] you = ((TextView) markers.getChildAt(0)).getCompoundDrawables();
		Drawable[] trattoria = ((TextView) markers.getChildAt(1)).getCompoundDrawables();
		assertEquals(map.getString(R.string.you), ((TextView) markers.getChildAt(0)).getText().toString());
		// In this map view a row's left drawable is its marker image: the user's row has none,
		// Trattoria Isar's has one, and Pizzeria Napoli's has none.
		assertNull(you[0]);
		assertNotNull(trattoria[0]);
		assertNull("Pizzeria Napoli has no marker image", ((TextView) markers.getChildAt(2)).getCompoundDrawables()[0]);

		markers.performItemClick(markers.getChildAt(1), 1, 0);
		// The tapped row opens its info window in a dialog, and the window view is the parent of
		// its title view.
		View window = (View) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title).getParent();
		assertEquals("Trattoria Isar", text(window, R.id.tv_title));
		assertEquals("Marienplatz 3", text(window, R.id.tv_snippet));
		// Clicking the window closes the dialog and passes the marker to the app's click listener,
		// which starts an activity carrying the tapped restaurant as the place extra.
		click(window);
		Restaurant place = started().getParcelableExtra("place");
		assertEquals("Trattoria Isar", place.getName());
	}
}
