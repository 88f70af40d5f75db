/*
 * Fills a map marker's info window with its title and snippet, using one view inflated once from a
 * custom layout when the adapter is built.
 */
package com.fendalio.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.androidquery.AQuery;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.fendalio.R;

public class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private LayoutInflater inflater;
	private View view;

	public MyInfoWindowAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		// "map_marker_custom_info_contents" is a view that describes a custom InfoWindow.
		view = inflater.inflate(R.layout.map_marker_custom_info_contents, null);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the map's default window frame and asks getInfoContents for the
		// inner view.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// The same view is refilled for each marker, so the previous marker's text is overwritten.
		AQuery aQuery = new AQuery(view);
		aQuery.id(R.id.tv_title).text(marker.getTitle());
		aQuery.id(R.id.tv_snippet).text(marker.getSnippet());
		return view;
	}

}
