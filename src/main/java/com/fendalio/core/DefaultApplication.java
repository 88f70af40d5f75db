package com.fendalio.core;

import android.app.Application;

import com.fendalio.managers.ServiceLocation;

/**
 * The application named in the manifest. Every DefaultFragmentActivity reports its pause and
 * resume here, so location updates run only while one of them is on screen.
 */
public class DefaultApplication extends Application {

	public static void activityResumed() {
		ServiceLocation.getInstance().restartUpdates();
	}

	public static void activityPaused() {
		ServiceLocation.getInstance().stopUpdates();
	}
}
