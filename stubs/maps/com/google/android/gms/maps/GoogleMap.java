/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps), which no registry
 * serves. It is not a renderer and holds only the members the app calls: the map view is a plain
 * list with one row per marker; a tap on a row opens that marker's info window.
 */
package com.google.android.gms.maps;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	final ListView view;
	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private final ArrayAdapter<MarkerOptions> rows;
	private int mapType;
	private CameraUpdate camera;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;

	GoogleMap(final Context context) {
		rows = new ArrayAdapter<MarkerOptions>(context, android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				MarkerOptions options = getItem(position);
				Bitmap icon = options.getIcon() == null ? null : options.getIcon().getBitmap();
				row.setText(options.getTitle());
				row.setCompoundDrawablesWithIntrinsicBounds(icon == null ? null : new BitmapDrawable(context.getResources(), icon), null, null, null);
				return row;
			}
		};
		view = new ListView(context);
		view.setAdapter(rows);
		view.setOnItemClickListener((parent, row, position, id) -> showInfoWindow(context, markers.get(position)));
	}

	/**
	 * This stub only stores the type, so nothing drawn changes, unlike the real map, which
	 * switches its tiles.
	 */
	public void setMapType(int type) {
		mapType = type;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		rows.add(options);
		return marker;
	}

	/**
	 * This stub only keeps the update and nothing moves, whereas the real map animates its camera
	 * to the bounds.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	/** As the real map: the adapter's whole window first, else its contents, else title and snippet. */
	private void showInfoWindow(Context context, final Marker marker) {
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (window == null && infoWindowAdapter != null)
			window = infoWindowAdapter.getInfoContents(marker);
		if (window == null) {
			TextView text = new TextView(context);
			text.setText(marker.getTitle() + "\n" + marker.getSnippet());
			window = text;
		}
		if (window.getParent() != null)
			((ViewGroup) window.getParent()).removeView(window);

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(window);
		// The window here is a live view in a dialog, whereas the real map draws it as an image. A
		// click closes the dialog before the listener runs.
		window.setOnClickListener(v -> {
			dialog.dismiss();
			if (onInfoWindowClickListener != null)
				onInfoWindowClickListener.onInfoWindowClick(marker);
		});
		dialog.show();
	}
}
