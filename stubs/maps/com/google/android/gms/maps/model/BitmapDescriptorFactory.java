/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps), which no registry
 * serves. It is not a renderer and holds only the members the app calls: the map view is a plain
 * list with one row per marker; a tap on a row opens that marker's info window.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	/** Needs an image: null throws NullPointerException. */
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		if (image == null)
			throw new NullPointerException("image must not be null");
		return new BitmapDescriptor(image);
	}

	/** The default marker look. */
	public static BitmapDescriptor defaultMarker() {
		return new BitmapDescriptor(null);
	}
}
