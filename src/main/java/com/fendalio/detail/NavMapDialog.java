/*
 * Dialog that offers two ways to reach a restaurant passed in through its arguments. The nav
 * button opens a Google Maps directions URL that starts at the device location kept by
 * ResourcesManager and ends at the restaurant's coordinates. The map button starts MapActivity
 * with a one-item list holding this restaurant. Each button logs an analytics event before
 * starting its activity.
 */
package com.fendalio.detail;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fendalio.R;
import com.fendalio.core.Restaurant;
import com.fendalio.managers.ResourcesManager;
import com.fendalio.map.MapActivity;

import java.util.ArrayList;

public class NavMapDialog extends SherlockDialogFragment {

	private String nid;
	private AQuery aQuery;
	private Restaurant restaurant;
	private EasyTracker easyTracker;
	
	/**
	 * Both values go into the arguments bundle, the restaurant as a Parcelable, so that onCreate
	 * can restore them.
	 */
	public static NavMapDialog newInstance(String nid, Restaurant restaurant) {
		NavMapDialog dialog = new NavMapDialog();

		Bundle bundle = new Bundle();
		bundle.putString("nid", nid);
		bundle.putParcelable("restaurant", restaurant);
		dialog.setArguments(bundle);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		easyTracker = EasyTracker.getInstance(this.getSherlockActivity());
		nid = getArguments().getString("nid");
		restaurant = getArguments().getParcelable("restaurant");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.nav_map_dialog, container);
		aQuery = new AQuery(view);

		aQuery.id(R.id.button_nav).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				easyTracker.send(MapBuilder.createEvent(
						"Restaurant",
						"Navigation click",
						restaurant.getTrackingName(),
						null).build());
				
				// Example: a device at 45.1, 9.2 and a restaurant at 45.0, 9.0 give saddr=45.1,9.2
				// and daddr=45.0,9.0.
				Location location = ResourcesManager.getInstance().getLocation();
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				
				String webUrl = "http://maps.google.com/maps?saddr="
						+ lat + "," + lng + "&daddr="
						+ restaurant.getLat() + "," + restaurant.getLng();
				Intent navigationIntent = new Intent(
						android.content.Intent.ACTION_VIEW, Uri.parse(webUrl));
				
				startActivity(navigationIntent);
			}
		});

		aQuery.id(R.id.button_map).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				easyTracker.send(MapBuilder.createEvent(
						"Restaurant",
						"Map click",
						restaurant.getTrackingName(),
						null).build());
				
				// MapActivity gets a list even for a single restaurant. The extras name the
				// calling screen and carry the tracking name and the nid.
				ArrayList<Restaurant> list = new ArrayList<Restaurant>();
				list.add(restaurant);
				startActivity(new Intent(getSherlockActivity(), MapActivity.class)
					.putParcelableArrayListExtra("list_extra", list)
					.putExtra("previus_activity", "detail_activity")
					.putExtra("tracking_name", restaurant.getTrackingName())
					.putExtra("nid", nid));
			}
		});

		return view;
	}

}
