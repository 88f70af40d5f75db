package com.fendalio.side;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendalio.HomeActivity;
import com.fendalio.HomeEndlessScrollListener;
import com.fendalio.PlacesListAdapter;
import com.fendalio.R;
import com.fendalio.core.DefaultFragment;
import com.fendalio.core.DefaultFragmentActivity;
import com.fendalio.core.Restaurant;
import com.fendalio.detail.DetailActivity;
import com.fendalio.managers.DownloadsManager;
import com.fendalio.managers.ResourcesManager;
import com.fendalio.managers.ServiceLocation;
import com.fendalio.managers.SettingsManager;
import com.fendalio.results.ResultsActivity;
import com.fendalio.util.NetworkToolkit;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home list of places with pull-to-refresh and endless paging, four keyword buttons, and a warning
 * when the location is imprecise.
 */
public class HomeFragment extends DefaultFragment {

	// ----------------------------
	// Members
	// ----------------------------
	
	private HomeActivity activity;
	private View view;
	private View vWarn;
	
	// Lists
	private PullToRefreshListView plvHome;
	private HomeEndlessScrollListener endlessScrollListener;
	private PlacesListAdapter listAdapter;
	
	private ArrayList<String> topButtonsKeywords;
	private ArrayList<Restaurant> placesList;
	private Handler handler;
	
	// Utils
	private AQuery aQuery;
	
	// ----------------------------
	// View management
	// ----------------------------

	public HomeFragment() {
		
		super();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Created here rather than in onCreateView, so loaded places survive view recreation.
		// onCreateView then reuses them instead of downloading again.
		placesList = new ArrayList<Restaurant>();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Set activity and view
		activity = (HomeActivity) getSherlockActivity();
		view = inflater.inflate(R.layout.fragment_home, container, false);
		
		// Get the warn notification view
		vWarn = view.findViewById(R.id.warn_notification);

		// Retrieve utils
		aQuery = new AQuery(getSherlockActivity());
		// Recreated with each view, so loadButtons never appends a second set of keywords.
		topButtonsKeywords = new ArrayList<String>();

		// List
		plvHome = (PullToRefreshListView) view.findViewById(R.id.plv_home);
		listAdapter = new PlacesListAdapter(getSherlockActivity(), placesList);
		plvHome.setAdapter(listAdapter);
		plvHome.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				refreshList(ResourcesManager.getInstance().isReloadListsWithGeo());
				
			}
			
		});
	
		// Set the click event handler the home list
		plvHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The pull-to-refresh list counts its header as row 0, so clicked row 1 maps to
				// placesList index 0.
				startActivity(new Intent(getSherlockActivity(), DetailActivity.class)
					.putExtra("place", placesList.get(position - 1)));
				
			}
			
		});

		// Set message handler
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message message) {

				Bundle data = message.getData();
				
				// ack 0 means no JSON arrived. The list is still shown so the loading layout does
				// not stay up.
				if (data.getInt("ack") == 0) {
					
					// JSON is null
					activity.createCustomToast(getString(R.string.warning_json_null));
					showList();
					return false;
					
				} else {
					
					int pageNumber = data.getInt("page_number");
					
					// Analytics
					GoogleAnalytics ga = GoogleAnalytics.getInstance(getSherlockActivity());
					Tracker tracker = ga.getTracker(getResources().getString(R.string.ga_trackingId));
	        		
	        		// A screen view is sent for every successful page, including pages loaded
	        		// while scrolling.
	        		tracker.send(MapBuilder.createAppView()
	                    .set(Fields.customMetric(1), ResourcesManager.getInstance().getTrackingLocation())
	                    .set(Fields.customMetric(4), "" + NetworkToolkit.isGpsEnabled(getSherlockActivity()))
	                    .set(Fields.SCREEN_NAME, "Home")
	                    .build());
					
					// Page 1 starts the list; any other page number is appended to it.
					if (pageNumber == 1) {
						
						loadFirstPage(data);
						
					} else {
						
						loadNextPage(data);
						
					}
					
					return true;
					
				}
				
			}
			
		});
		
		// Prepare views for insertion
		hideList();
		
		// Only an empty list triggers a download. Otherwise the scroll listener must be
		// reattached, because the new view has none.
		if (placesList.isEmpty()) {
			
			// Launch place download process
			DownloadsManager.getInstance().downloadNewPage(handler, 0, "");
			
		} else {
			
			// Reuse the items already in the list
			aQuery.id(view.findViewById(R.id.loading_layout)).invisible();
			// The listener posts to the same handler, so later pages arrive through loadNextPage.
			endlessScrollListener = new HomeEndlessScrollListener(handler, 10);
			plvHome.setOnScrollListener(endlessScrollListener);
			
		}
		
		// Load icons for the buttons in the places search area
		loadButtons(view);
		
		return view;
		
	}
	
	// ----------------------------
	// Views and services
	// ----------------------------
	
	/**
	 * <p>
	 * Use the {@link Bundle} object, sent by {@link DownloadsManager}, to load the first page
	 * to be shown to the user.
	 * 
	 * @param data {@link Bundle}
	 */
	private void loadFirstPage(Bundle data) {
		
		// Load the first page to the list
		ArrayList<Restaurant> places = data.getParcelableArrayList("list");
		
		// Page 1 replaces the list: every location delivered during a refresh downloads it again.
		placesList.clear();
		for (Restaurant place : places) {
			
			placesList.add(place);
			
		}
		
		listAdapter.notifyDataSetChanged();
		
		// Create the endless scrolling and pass it the handler: next pages will be automatically loaded when needed.
		endlessScrollListener = new HomeEndlessScrollListener(handler, 10);
		// The listener is attached only once the first page is in, so scrolling cannot request a
		// next page before page 1 exists.
		plvHome.setOnScrollListener(endlessScrollListener);
		
		showList();		
		
	}
	
	/**
	 * <p>
	 * Use the {@link Bundle} object, sent by {@link DownloadsManager}, to load the next page
	 * to be shown to the user.
	 * 
	 * @param data {@link Bundle}
	 */
	private void loadNextPage(Bundle data) {
		
		// Load the results to the existing page
		ArrayList<Restaurant> places = data.getParcelableArrayList("list");
		
		for (Restaurant place : places) {
			
			placesList.add(place);
			
		}
		
		listAdapter.notifyDataSetChanged();
		
	}

	/**
	 * <p>
	 * Set the correct icon set to the top buttons.
	 * 
	 * @param view Top level view
	 */
	private void loadButtons(View view) {
		
		// Load the icons
		JSONArray teaserItems = ResourcesManager.getInstance().getHomeMainTeaser();
		ArrayList<String> iconURLs = new ArrayList<String>();
		
		// An item that throws JSONException is skipped. Both lists still need at least four
		// entries, because indices 0 to 3 are read below.
		for (int i = 0; i < teaserItems.length(); i++) {
			
			try {
				
				JSONObject currentObject = teaserItems.getJSONObject(i);				
				iconURLs.add(currentObject.getString("icon"));
		        topButtonsKeywords.add(currentObject.getString("text"));
				
			} catch (JSONException e) {
				
				e.printStackTrace();
				
			}
			
		}
		
		View.OnClickListener buttonsClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Button N launches the results screen with keyword N.
				switch (v.getId()) {
					case R.id.ib_top_00:
						startActivity(new Intent(getSherlockActivity(), ResultsActivity.class)
							.putExtra("keyword", topButtonsKeywords.get(0))
							.putExtra("event_category", "Type icons"));
						break;
					case R.id.ib_top_01:
						startActivity(new Intent(getSherlockActivity(), ResultsActivity.class)
							.putExtra("keyword", topButtonsKeywords.get(1))
							.putExtra("event_category", "Type icons"));
						break;
					case R.id.ib_top_02:
						startActivity(new Intent(getSherlockActivity(), ResultsActivity.class)
							.putExtra("keyword", topButtonsKeywords.get(2))
							.putExtra("event_category", "Type icons"));
						break;
					case R.id.ib_top_03:
						startActivity(new Intent(getSherlockActivity(), ResultsActivity.class)
							.putExtra("keyword", topButtonsKeywords.get(3))
							.putExtra("event_category", "Type icons"));
						break;
				}
				
			}
			
		};
		
		// Load the icons arrays to the interface
		int dpOffset = 0;
		
		// Low density phones get a fixed target width
		if (SettingsManager.getInstance().getDisplayDensityNumber() <= 1 && !isTablet()) {
			
			dpOffset = 20;
			
		}
		
		// dpOffset is the target width: 0 loads the full image, 20 downsamples it. The image uses
		// memory and file caching, has no fallback, and fades in only when fetched from the
		// network.
		aQuery.id(view.findViewById(R.id.ib_top_00)).image(iconURLs.get(0), true, true, dpOffset, 0, null, AQuery.FADE_IN_NETWORK, 0).clicked(buttonsClickListener);
		aQuery.id(view.findViewById(R.id.ib_top_01)).image(iconURLs.get(1), true, true, dpOffset, 0, null, AQuery.FADE_IN_NETWORK, 0).clicked(buttonsClickListener);
		aQuery.id(view.findViewById(R.id.ib_top_02)).image(iconURLs.get(2), true, true, dpOffset, 0, null, AQuery.FADE_IN_NETWORK, 0).clicked(buttonsClickListener);
		aQuery.id(view.findViewById(R.id.ib_top_03)).image(iconURLs.get(3), true, true, dpOffset, 0, null, AQuery.FADE_IN_NETWORK, 0).clicked(buttonsClickListener);
		
	}
	
	/**
	 * <p>
	 * Update the list content.
	 * 
	 * @param withLoc If true should look up a new location before downloading
	 */
	private void refreshList(boolean withLoc) {
		
		// Prepare the listview UI by cleaning up the ListAdapter.
		hideList();
		
		// The endless listener is detached before clearing, so a scroll over the emptied list
		// cannot request a next page of the old results.
		plvHome.setOnScrollListener(null);
		endlessScrollListener = null;
		placesList.clear();
		listAdapter.notifyDataSetChanged();
		
		// Look up a new location before downloading, if required
		if (withLoc) {
			
			// The first location delivered may not come from GPS.
			// A GPS fix arriving after the first location is announced to the user.
			final AtomicReference<Boolean> ref = new AtomicReference<Boolean>();
			// Starts true so the first location delivered never shows the toast. Every delivery
			// starts a new download and ends the pull animation.
			ref.set(true);
			
			aQuery.id(R.id.loading_layout).id(R.id.tv_text).text(getString(R.string.location_lookup));
			
			ServiceLocation.LocationResult locationResult = new ServiceLocation.LocationResult() {

				@Override
				public void gotLocation(Location location) {
					
					if (location.getProvider().equals(LocationManager.GPS_PROVIDER) && !ref.get()) {
						
						((DefaultFragmentActivity) getSherlockActivity()).createCustomToast(getString(R.string.new_gps_position));
						
						// A GPS fix is available, no need to look up the location on the next refresh
						ResourcesManager.getInstance().setReloadListsWithGeo(false);
						
					}
					
					// Store the new location
					ResourcesManager.getInstance().setLocation(location);
					
					// Launch place download process
					DownloadsManager.getInstance().downloadNewPage(handler, 0, "");
					
					// Ends the pull animation as soon as a download starts, not when its data
					// arrive.
					new GetDataTask().execute();
					
					ref.set(false);
					
				}

			};
			
			// Called before every new lookup.
			ServiceLocation.getInstance().resetControlVariables();
			ServiceLocation.getInstance().getLocation(getSherlockActivity(), locationResult);
			
		} else {
			
			aQuery.id(R.id.loading_layout).id(R.id.tv_text).text(getString(R.string.data_loading));	
			
			// Launch place download process
			DownloadsManager.getInstance().downloadNewPage(handler, 0, "");
			// The next pull will look up a location again. Only a late GPS fix on the location
			// path sets this back to false.
			ResourcesManager.getInstance().setReloadListsWithGeo(true);
			
			new GetDataTask().execute();
			
		}
			
	}
	
	/**
	 * <p>
	 * Check if the large/extra large bits are activated. It indicates that the device may be a tablet.
	 * 
	 * @return true if the screen is large or extra large
	 */
	private boolean isTablet() {

		// Both checks compare the masked size bits.
		boolean xlarge = ((getSherlockActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((getSherlockActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
		
	}
	
	/**
	 * <p>
	 * Show the list of places.
	 */
	private void showList() {
		
		// The list and the loading layout are always toggled together, so exactly one of them is
		// visible.
		aQuery.id(R.id.plv_home).visible();
		aQuery.id(R.id.loading_layout).invisible();
		
	}
	
	/**
	 * <p>
	 * Hide the list of places.
	 */
	private void hideList() {
		
		aQuery.id(R.id.plv_home).invisible();
		aQuery.id(R.id.loading_layout).visible();
		
	}
	
	/**
	 * <p>
	 * Post a notification on the top of the screen if the location 
	 * is not precise enough.
	 */
	private void createWarnNotification() {
		
		// Check accuracy and wifi state and post the notification
		vWarn.bringToFront();
		vWarn.setVisibility(View.VISIBLE);
		
		// The warning and close icons are glyphs in this font, so those texts must use it.
		Typeface font = Typeface.createFromAsset(getSherlockActivity().getAssets(), "fontawesome-webfont.ttf");
		
		TextView tvWarning = (TextView) vWarn.findViewById(R.id.tv_warning_msg);
		TextView tvClose = (TextView) vWarn.findViewById(R.id.tv_close);
		
		// Location accuracy is in metres, so 500 or more means the radius is at least 500 m. A
		// location must already be stored.
		if (ResourcesManager.getInstance().getLocation().getAccuracy() >= 500 && 
			!NetworkToolkit.isWifiEnabled(getSherlockActivity())) {
			
			// Low accuracy, no WiFi connection: user must under stand why
			tvWarning.setText(getString(R.string.icon_exclamation_triangle) + "  " + getString(R.string.warning_msg_nowifi));
			tvWarning.setTypeface(font);
			tvClose.setText(getString(R.string.icon_cross));
			tvClose.setTypeface(font);
			// Only the no-WiFi case makes the warning tappable; tapping opens the system settings.
			tvWarning.setOnClickListener(new View.OnClickListener() {
				
		    	@Override
		    	public void onClick(View v) {
		    		
	    			startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
	    			
		    	}
		   
		    });
			
			tvClose.setOnClickListener(new View.OnClickListener() {
				
		    	@Override
		    	public void onClick(View v) {
		    		
		    		// The slide-out animation is set before the view is removed from layout.
		    		vWarn.setAnimation(AnimationUtils.loadAnimation(getSherlockActivity(), R.anim.push_left_out));
		    		vWarn.setVisibility(View.GONE);
		    		
		    	}
		   
		    });
			
		} else if (ResourcesManager.getInstance().getLocation().getAccuracy() >= 500 && 
				   NetworkToolkit.isWifiEnabled(getSherlockActivity())) {
			
				// Low accuracy but WiFi connection: only show the warning
				tvWarning.setText(getString(R.string.icon_exclamation_triangle) + "  " + getString(R.string.warning_position_inaccurate));
				tvWarning.setTypeface(font);
				tvClose.setText(getString(R.string.icon_cross));
				tvClose.setTypeface(font);
	
				tvClose.setOnClickListener(new View.OnClickListener() {
					
			    	@Override
			    	public void onClick(View v) {
			    		
			    		vWarn.setAnimation(AnimationUtils.loadAnimation(getSherlockActivity(), R.anim.push_left_out));
			    		vWarn.setVisibility(View.GONE);
			    		
			    	}
			   
			    });
					
			} else {
				
				// Accuracy is good enough: hide the notification
				vWarn.setVisibility(View.GONE);
				
			}
		
	}
	
	// ----------------------------
	// Lifecycle
	// ----------------------------
	
	@Override
	public void onResume() {
		
		super.onResume();
		// The check is repeated on every resume, for example after returning from the system
		// settings.
		createWarnNotification();
		
	}
	
    // Only ends the pull-to-refresh animation; the download runs elsewhere
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // onPostExecute runs on the UI thread, which the refresh view requires.
            plvHome.onRefreshComplete();

            super.onPostExecute(result);
        }
    }
	
}
