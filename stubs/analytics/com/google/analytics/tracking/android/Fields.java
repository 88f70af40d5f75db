/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry
 * serves. It holds only the members the app calls; hits are logged with android.util.Log under
 * the tag "Analytics" and nothing leaves the device.
 */
package com.google.analytics.tracking.android;

public class Fields {

	public static final String SCREEN_NAME = "&cd";

	public static String customMetric(int index) {
		return "&cm" + index;
	}
}
