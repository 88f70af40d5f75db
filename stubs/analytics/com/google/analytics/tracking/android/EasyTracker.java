/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry
 * serves. It holds only the members the app calls; hits are logged with android.util.Log under
 * the tag "Analytics" and nothing leaves the device.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {

	private static EasyTracker instance;

	private EasyTracker(String trackingId) {
		super(trackingId);
	}

	/** The tracking id is the app's ga_trackingId string, as the real EasyTracker reads it. */
	public static EasyTracker getInstance(Context context) {
		if (instance == null) {
			int id = context.getResources().getIdentifier("ga_trackingId", "string", context.getPackageName());
			instance = new EasyTracker(id == 0 ? null : context.getString(id));
		}
		return instance;
	}
}
