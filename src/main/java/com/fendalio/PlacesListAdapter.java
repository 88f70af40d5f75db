/*
 * Adapter that renders each Restaurant as a row of the place layout. It reuses the recycled row
 * when the list supplies one and fills name, icon, area, distance and status through AQuery.
 */
package com.fendalio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.fendalio.core.Restaurant;

import java.util.List;

public class PlacesListAdapter extends ArrayAdapter<Restaurant> {
	
	private LayoutInflater inflater;
	
	public PlacesListAdapter(Context context, List<Restaurant> data) {
		super(context, R.layout.place, data);
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View pView, ViewGroup parent) {
		View view = null;
		if (pView == null)
			view = inflater.inflate(R.layout.place, null);
		else
			view = pView;
		AQuery aq = new AQuery(view);
		Restaurant item = getItem(position);
		aq.id(R.id.tv_name).text(item.getName());
		// Loads the icon URL with memory and file caching, fading it in only when it is fetched
		// from the network.
		aq.id(R.id.iv_place).image(item.getIcon(), true, true, 0, 0, null, AQuery.FADE_IN_NETWORK, 0.0f);
		
		String area = item.getCity();
		String district = item.getDistrict();
		// An empty district leaves just the city; otherwise city A and district B give "A, B".
		if (!district.equals("")) area += ", " + district;
		
		aq.id(R.id.tv_area).text(area);
		aq.id(R.id.tv_distance).text(item.getDistance());
		aq.id(R.id.tv_status).text(item.getStatus());		
		return view;
	}
}
