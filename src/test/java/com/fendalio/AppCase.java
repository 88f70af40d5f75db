package com.fendalio;

import static com.fendalio.Device.rows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.fendalio.managers.DownloadsManager;
import com.fendalio.managers.ResourcesManager;
import com.fendalio.managers.ServiceLocation;
import com.fendalio.managers.SettingsManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Runs the app under Robolectric with the web API stand-in; each test is a new process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	protected static final double LAT = 48.137, LNG = 11.575;

	/** As a new launch on Android: the singletons would otherwise keep the last test's system services. */
	@Before
	public void newProcess() throws Exception {
		for (Class<?> manager : new Class<?>[] { ResourcesManager.class, SettingsManager.class, DownloadsManager.class, ServiceLocation.class }) {
			Field instance = manager.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/** Launches the app with a GPS fix at the centre and returns Home once its first page is in. */
	protected static HomeActivity home() throws Exception {
		Device.launch();
		Device.fix(LocationManager.GPS_PROVIDER, LAT, LNG, 20);
		return loaded(Device.startNext(), R.id.plv_home);
	}

	protected static <T extends Activity> T loaded(T activity, int listId) throws InterruptedException {
		ListView list = list(activity, listId);
		Device.idleUntil(() -> rows(list) > 0);
		return activity;
	}

	protected static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** The name shown in the list's row for the given restaurant position. */
	protected static String name(ListView list, int position) {
		return ((com.fendalio.core.Restaurant) list.getItemAtPosition(position + list.getHeaderViewsCount())).getName();
	}

	protected static void providers(boolean gps, boolean network) {
		shadowOf(Device.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		shadowOf(Device.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
	}

	/** Pulls the view down a little, then far, and lets it go. */
	protected static void pull(View view) {
		long now = SystemClock.uptimeMillis();
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 80 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 100, step[1], 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets a second pass, drawing the screen as it goes, so that animations settle. */
	protected static void frames(Activity activity) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 10; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			activity.getWindow().getDecorView().draw(canvas);
		}
	}

	/** Taps a row of Home's side menu. */
	protected static void select(HomeActivity home, int row) {
		((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, row, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Fragment section(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	protected static void back(Activity activity) {
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of the given class in the tree, such as the action bar's query box. */
	protected static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	protected static SearchView searchView(Activity activity) {
		return find(activity.getWindow().getDecorView(), SearchView.class);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void click(View view) {
		view.performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the app's custom toast shown last. */
	protected static String toast() {
		return text(ShadowToast.getLatestToast().getView(), R.id.tv_text);
	}

	protected static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static boolean tracked(String hit) {
		return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains(hit));
	}
}
