/*
 * Builds a list of teaser entries from ResourcesManager's search teaser JSON, each row showing a
 * text with an icon loaded from the item's icon value. A tap on a row or a query submitted from
 * the action bar's search box starts ResultsActivity with the text as keyword and an event
 * category telling the two sources apart. onStart sends an analytics screen view each time the
 * screen becomes visible.
 */
package com.fendalio.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.androidquery.AQuery;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.fendalio.R;
import com.fendalio.core.DefaultFragmentActivity;
import com.fendalio.managers.ResourcesManager;
import com.fendalio.results.ResultsActivity;
import com.fendalio.util.NetworkToolkit;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the search teaser of the main resources under the action bar's query box. A teaser tap
 * and a submitted query both open the results for that text.
 */
public class SearchActivity extends DefaultFragmentActivity {

	/**
	 * Kept side by side by index: getView and the click listener read both lists at the row's
	 * position.
	 */
	private ArrayList<String> teaserTexts;
	private ArrayList<String> teaserIcons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		teaserTexts = new ArrayList<String>();
		teaserIcons = new ArrayList<String>();
		JSONArray teaserItems = ResourcesManager.getInstance().getSearchTeaser();
		for (int i = 0; i < teaserItems.length(); i++) {
			// A JSONException is printed and the loop goes on with the next item rather than
			// ending onCreate.
			try {
				JSONObject currentObject = teaserItems.getJSONObject(i);
				teaserIcons.add(currentObject.getString("icon"));
				teaserTexts.add(currentObject.getString("text"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		AQuery aQuery = new AQuery(this);
		aQuery.id(R.id.lv_search_teaser).adapter(new ArrayAdapter<String>(this, R.layout.search_teaser_item, R.id.tv_text, teaserTexts) {

			@Override
			public View getView(int position, View pView, ViewGroup parent) {
				View view = super.getView(position, pView, parent);
				// super.getView has already set the text into tv_text; AQuery loads the icon URL
				// at the same position, keeping it in both the memory and the file cache.
				new AQuery(view).id(R.id.iv_icon).image(teaserIcons.get(position), true, true);
				return view;
			}
		}).itemClicked(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showResults(teaserTexts.get(position), "Search teaser");
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tracker tracker = GoogleAnalytics.getInstance(this).getTracker(getResources().getString(R.string.ga_trackingId));
		// Custom metric 4 is the GPS state turned into the string "true" or "false".
		tracker.send(MapBuilder.createAppView()
				.set(Fields.customMetric(1), ResourcesManager.getInstance().getTrackingLocation())
				.set(Fields.customMetric(4), NetworkToolkit.isGpsEnabled(this) + "").set(Fields.SCREEN_NAME, "Search").build());
	}

	private void showResults(String keyword, String eventCategory) {
		// ResultsActivity reads keyword and event_category; the category is "Search teaser" or
		// "Search field" depending on the caller.
		startActivity(new Intent(this, ResultsActivity.class).putExtra("keyword", keyword).putExtra("event_category", eventCategory));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up button acts as Back.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.ab_search_menu, menu);

		final SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		// Opens the box expanded rather than as an icon, so the user can type at once.
		searchView.setIconified(false);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				// Takes focus off the box before the results open.
				searchView.clearFocus();
				showResults(s, "Search field");
				return true;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				// Returning false leaves text changes to the view's default handling; nothing is
				// searched until submit.
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
}
