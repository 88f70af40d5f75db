package com.fendalio.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fendalio.R;
import com.fendalio.core.DefaultFragmentActivity;
import com.fendalio.core.Restaurant;
import com.fendalio.detail.DetailActivity;
import com.fendalio.managers.ResourcesManager;
import com.fendalio.search.SearchActivity;
import com.fendalio.util.NetworkToolkit;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the restaurants passed in "list_extra" as markers, plus one marker at the device location.
 * Tapping a restaurant's info window opens its detail screen.
 */
public class MapActivity extends DefaultFragmentActivity {

	private ArrayList<Restaurant> placesList;

	// Map variables
	private GoogleMap mMap;
	/**
	 * Maps each marker to its restaurant nid. The device marker maps to "my_marker" so info window
	 * clicks can tell it apart from restaurants.
	 */
	private HashMap<Marker, String> markerNids;

	private String previousActivity = "", trackingName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		placesList = new ArrayList<Restaurant>();

		getIntentExtra();
		setUpMapIfNeeded();

		// The camera is fitted only after the map view's first layout, because newLatLngBounds
		// with padding needs the view to already have a size.
		final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				// We check which build version we are using.
				@Override
				public void onGlobalLayout() {
					// removeOnGlobalLayoutListener exists from API 16 on; older versions only
					// offer removeGlobalOnLayoutListener. Either way the listener removes itself,
					// so the camera is fitted once.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					setUpCamera();
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		String trackName;
		// "results_activity" is what ResultsActivity passes. Any other caller is tracked as a
		// detail map, labelled with trackingName.
		if (previousActivity.equals("results_activity")) {
			trackName = "Search map";
		} else {
			trackName = "Detail map | " + trackingName;
		}
		Tracker tracker = GoogleAnalytics.getInstance(this).getTracker(getResources().getString(R.string.ga_trackingId));
		tracker.send(MapBuilder.createAppView()
				.set(Fields.customMetric(1), ResourcesManager.getInstance().getTrackingLocation())
				.set(Fields.customMetric(4), NetworkToolkit.isGpsEnabled(this) + "").set(Fields.SCREEN_NAME, trackName).build());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getMap() can return null while Play services is not ready, so setup is retried on every
		// resume. Once mMap is set, this does nothing.
		setUpMapIfNeeded();
	}

	private void getIntentExtra() {
		// If reading the extras throws, placesList keeps the empty list from onCreate and the
		// strings keep their earlier values.
		try {
			placesList = this.getIntent().getParcelableArrayListExtra("list_extra");
			previousActivity = this.getIntent().getStringExtra("previus_activity");
			trackingName = this.getIntent().getStringExtra("tracking_name");
		} catch (Exception e) {
		}
	}

	/**
	 * Sets up the map if it is possible to do so (i.e., the Google Play services APK is correctly installed) and the map has not already
	 * been instantiated.. This will ensure that we only ever call {@link #setUpMap()} once when {@link #mMap} is not null.
	 * <p>
	 * If it isn't installed {@link SupportMapFragment} ( {@link SupportMapFragment#getMap()
	 * SupportMapFragment.getMap()}) will return null .
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				try {
					setUpMap();
				} catch (Exception e) {
					Log.d("map", "problem during the map setup");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * This is where we can add markers or lines, add listeners or move the camera.
	 * <p>
	 * This should only be called once and when we are sure that {@link #mMap} is not null.
	 */
	private void setUpMap() {
		Location location = ResourcesManager.getInstance().getLocation();
		double lat = location.getLatitude();
		double lon = location.getLongitude();
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		Marker myMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).title(getString(R.string.you)));
		AQuery aQuery = new AQuery(this);
		ArrayList<String> urls = ResourcesManager.getInstance().getMarkers();
		markerNids = new HashMap<Marker, String>();
		// Each restaurant's icon is the cached bitmap whose URL equals its marker URL. If several
		// URLs match, the last one wins; if none match or none is cached, the default marker shows.
		for (Restaurant r : placesList) {
			String markerUrl = r.getMarkerUrl();
			Bitmap marker = null;
			for (String url : urls) {
				if (markerUrl.equals(url)) {
					marker = aQuery.getCachedImage(url);
				}
			}
			BitmapDescriptor icon = marker == null ? BitmapDescriptorFactory.defaultMarker() : BitmapDescriptorFactory.fromBitmap(marker);
			Marker currentMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(r.getLat(), r.getLng())).title(r.getName())
					.snippet(r.getAddress()).icon(icon));
			markerNids.put(currentMarker, r.getNid());
		}
		// Added after the loop, so the device marker is never looked up as a restaurant nid.
		markerNids.put(myMarker, "my_marker");
		mMap.setInfoWindowAdapter(new MyInfoWindowAdapter(this));

		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				String nid = markerNids.get(marker);
				if (!nid.equals("my_marker")) {
					for (Restaurant r : placesList) {
						if (r.getNid().equals(nid)) {
							startActivity(new Intent(MapActivity.this, DetailActivity.class).putExtra("place", r));
						}
					}
				}
			}

		});
	}

	/**
	 * Fits the camera around all restaurants with 50 px padding. The device location is not
	 * included in the bounds.
	 */
	private void setUpCamera() {
		// Bounds cannot be built without at least one point, nor a camera moved without a map
		if (placesList.isEmpty() || mMap == null) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Restaurant r : placesList) {
			builder.include(new LatLng(r.getLat(), r.getLng()));
		}

		LatLngBounds bounds = builder.build();
		int padding = 50; // offset from edges of the map in pixels
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
		mMap.animateCamera(cu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnBool;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			returnBool = true;
			break;

		case R.id.menu_search:
			startActivity(new Intent(this, SearchActivity.class));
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
		getSupportMenuInflater().inflate(R.menu.ab_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

}
