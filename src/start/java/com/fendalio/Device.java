package com.fendalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import webapi.WebApiServer;

/**
 * The device's part of running the app under Robolectric, shared by the start and the tests: the
 * web API stand-in, location fixes, the main looper and starting the activity an intent names.
 */
public class Device {

	/** Starts the web API stand-in and the launcher, LoadActivity, as the launcher icon does. */
	public static LoadActivity launch() throws Exception {
		WebApiServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(LoadActivity.class, launch).setup().get();
	}

	/** Delivers a fix from the given provider to whoever listens for it. */
	public static void fix(String provider, double lat, double lng, float accuracy) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(location);
	}

	public static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Runs the main looper until done holds; callbacks of the app's HTTP requests arrive there. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting on the app");
			Thread.sleep(20);
		}
	}

	/** The rows a list shows, its header and footer left out. */
	public static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Waits for the intent of the next activity the app starts. */
	public static Intent nextStarted() throws InterruptedException {
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the next activity the app starts, and starts it from its intent as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext() throws Exception {
		Intent next = nextStarted();
		Class<T> activity = (Class<T>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(activity, next).setup().get();
	}
}
