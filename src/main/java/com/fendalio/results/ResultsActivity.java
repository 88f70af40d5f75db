/*
 * Shows paged search results for a keyword taken from the launching intent, in a pull-to-refresh
 * list. Downloads go through DownloadsManager and answer on one Handler, whose message data carry
 * an ack flag, a page number, a count and the list of places. Page 1 replaces the list and
 * installs a fresh endless-scroll listener, and later pages append to it. The first load, a
 * refresh and a new query each request page 0 while the loading layout hides the list and disables
 * the map button.
 */
package com.fendalio.results;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendalio.PlacesListAdapter;
import com.fendalio.R;
import com.fendalio.core.DefaultFragmentActivity;
import com.fendalio.core.Restaurant;
import com.fendalio.detail.DetailActivity;
import com.fendalio.managers.DownloadsManager;
import com.fendalio.managers.ResourcesManager;
import com.fendalio.managers.ServiceLocation;
import com.fendalio.map.MapActivity;
import com.fendalio.util.NetworkToolkit;

import java.util.ArrayList;

/**
 * 
 * Launched with these extra: - String "keyword" --> our word to search
 * 
 * 
 */
public class ResultsActivity extends DefaultFragmentActivity {

	// Variables from Extra
	private String keyword, keywordClean, eventCategory;

	/**
	 * Rebuilt on each first page and dropped on a refresh or a new query, so scrolling does not
	 * request more pages of the old search.
	 */
	private ResultsEndlessScrollListener endlessScrollListener;

	// Global variables
	private ArrayList<Restaurant> placesList;
	private PullToRefreshListView plvResults;
	private PlacesListAdapter listAdapter;
	private AQuery aQuery;
	private Handler handler;
	private EasyTracker easyTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_results);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Must run before any download, because the downloads and the handler read keyword,
		// keywordClean and eventCategory.
		getKeyword();

		easyTracker = EasyTracker.getInstance(this);

		aQuery = new AQuery(this);
		placesList = new ArrayList<Restaurant>();
		plvResults = (PullToRefreshListView) findViewById(R.id.plv_results);
		listAdapter = new PlacesListAdapter(this, placesList);
		plvResults.setAdapter(listAdapter);

		plvResults.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				refreshList(ResourcesManager.getInstance().isReloadListsWithGeo());
			}
		});

		plvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions run one ahead of placesList indexes: a click at position 1 opens
				// placesList.get(0).
				startActivity(new Intent(ResultsActivity.this, DetailActivity.class).putExtra("place", placesList.get(position - 1)));
			}
		});

		// All download replies land here. An ack of 0 shows a warning and reveals whatever list is
		// present. Otherwise page_number 1 replaces the list and sends a Search event with the
		// reply's count, and any other page is appended.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message message) {
				boolean returnBoolean = true;
				Bundle bundle = message.getData();
				int ack = bundle.getInt("ack");
				if (ack == 0) {
					createCustomToast(getString(R.string.warning_json_null));
					showList();
					returnBoolean = false;
				} else {
					int pageNumber = bundle.getInt("page_number");
					long count = bundle.getLong("count");
					if (pageNumber == 1) {
						loadFirstPage(bundle);
						easyTracker.send(MapBuilder.createEvent(eventCategory, "Search", keywordClean, count).build());
					} else {
						loadNextPage(bundle);
					}
				}
				return returnBoolean;
			}
		});
		hideList();

		// Page 0 is what each fresh search requests; the handler tells a first page by the reply's
		// page_number being 1, not by this argument.
		DownloadsManager.getInstance().downloadNewPage(handler, 0, keyword);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tracker tracker = GoogleAnalytics.getInstance(this).getTracker(getResources().getString(R.string.ga_trackingId));
		tracker.send(MapBuilder.createAppView()
				.set(Fields.customMetric(1), ResourcesManager.getInstance().getTrackingLocation())
				.set(Fields.customMetric(4), NetworkToolkit.isGpsEnabled(this) + "").set(Fields.SCREEN_NAME, "Search results").build());
	}

	private void getKeyword() {
		keyword = getIntent().getStringExtra("keyword");
		// keywordClean keeps the raw text for analytics and the search box, while keyword becomes
		// a query fragment: "pizza" turns into "&keyword=pizza". A missing extra leaves both null.
		keywordClean = getIntent().getStringExtra("keyword");
		eventCategory = getIntent().getStringExtra("event_category");
		if (keyword != null) {
			keyword = "&keyword=" + keyword;
		}
	}

	private void loadFirstPage(Bundle bundle) {
		ArrayList<Restaurant> firstPageList = bundle.getParcelableArrayList("list");

		// An empty first page only adds a toast; the code below still clears the list and shows it
		// empty.
		if (firstPageList.size() == 0) {
			Toast.makeText(this, getString(R.string.no_results_found), Toast.LENGTH_SHORT).show();
		}

		// Page 1 replaces the list: every location delivered during a refresh downloads it again.
		placesList.clear();
		for (Restaurant r : firstPageList) {
			placesList.add(r);
		}

		listAdapter.notifyDataSetChanged();

		// The threshold of 10 goes to the base listener, and the fragment-form keyword lets later
		// pages repeat the same search.
		endlessScrollListener = new ResultsEndlessScrollListener(handler, 10, keyword);
		plvResults.setOnScrollListener(endlessScrollListener);

		showList();
	}

	public void loadNextPage(Bundle bundle) {
		ArrayList<Restaurant> nextPageList = bundle.getParcelableArrayList("list");
		for (Restaurant r : nextPageList) {
			placesList.add(r);
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * withLocation alternates. A lookup whose fix comes from GPS clears the flag, so the next pull
	 * skips the lookup. A pull without a lookup sets the flag, so the one after it looks up again.
	 */
	private void refreshList(boolean withLocation) {
		hideList();

		plvResults.setOnScrollListener(null);
		endlessScrollListener = null;
		placesList.clear();
		listAdapter.notifyDataSetChanged();
		if (withLocation) {
			aQuery.id(R.id.loading_layout).id(R.id.tv_text).text(getString(R.string.location_lookup));
			ServiceLocation.LocationResult locationResult = new ServiceLocation.LocationResult() {
				@Override
				public void gotLocation(Location location) {
					// Only a GPS fix announces a new position and clears the flag; a fix from
					// another provider still downloads but leaves the next refresh doing a lookup.
					if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
						createCustomToast(getString(R.string.new_gps_position));
						ResourcesManager.getInstance().setReloadListsWithGeo(false);
					}

					DownloadsManager.getInstance().downloadNewPage(handler, 0, keyword);
					// GetDataTask only ends the pull-to-refresh indicator; the results themselves
					// arrive later through the handler.
					new GetDataTask().execute();
				}
			};

			ServiceLocation.getInstance().resetControlVariables();
			ServiceLocation.getInstance().getLocation(this, locationResult);
		} else {
			aQuery.id(R.id.loading_layout).id(R.id.tv_text).text(getString(R.string.data_loading));
			DownloadsManager.getInstance().downloadNewPage(handler, 0, keyword);
			ResourcesManager.getInstance().setReloadListsWithGeo(true);
			new GetDataTask().execute();
		}
	}

	/**
	 * doInBackground does nothing, so onPostExecute runs on the UI thread straight after and stops
	 * the refresh animation.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			plvResults.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	public void showMap(View view) {
		// The previus_activity value makes the map report itself to analytics as the search map.
		startActivity(new Intent(this, MapActivity.class).putParcelableArrayListExtra("list_extra", placesList).putExtra(
				"previus_activity", "results_activity"));
	}

	/**
	 * showList and hideList switch between the list and the loading layout and enable or grey out
	 * the map button together, so the map button only works while the list is visible.
	 */
	private void showList() {
		aQuery.id(R.id.plv_results).visible();
		aQuery.id(R.id.loading_layout).invisible();
		aQuery.id(R.id.button_map).background(R.drawable.selector_orange).clickable(true);
	}

	private void hideList() {
		aQuery.id(R.id.plv_results).invisible();
		aQuery.id(R.id.loading_layout).visible();
		aQuery.id(R.id.button_map).background(R.drawable.gray_back).clickable(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnBool;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			returnBool = true;
			break;

		default:
			returnBool = super.onOptionsItemSelected(item);
			break;
		}
		return returnBool;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.ab_search_menu, menu);

		MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
		final SearchView searchView = (SearchView) searchMenuItem.getActionView();
		// The search view starts expanded and unfocused, showing the raw keyword without
		// submitting it.
		searchView.setIconified(false);
		searchView.clearFocus();
		searchView.setQuery(keywordClean, false);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {

				// A new query resets the same state as a refresh and passes the typed text to
				// downloadNewPage.
				keyword = s;
				keywordClean = s;

				hideList();

				plvResults.setOnScrollListener(null);
				endlessScrollListener = null;
				placesList.clear();
				listAdapter.notifyDataSetChanged();

				DownloadsManager.getInstance().downloadNewPage(handler, 0, s);
				searchView.clearFocus();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				// Returning false leaves text changes to the search view's default handling.
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

}
