package com.fendalio;

import android.app.Activity;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: mvn -q -Pstart test [-Dlat=48.137 -Dlng=11.575]. Launches the app as Android would,
 * gives the device a GPS fix, follows LoadActivity to Home and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Device.launch();
		Device.fix(LocationManager.GPS_PROVIDER, Double.parseDouble(System.getProperty("lat", "48.137")),
				Double.parseDouble(System.getProperty("lng", "11.575")), 20);
		Activity home = Device.startNext();
		ListView list = (ListView) home.findViewById(R.id.plv_home).findViewById(android.R.id.list);
		Device.idleUntil(() -> Device.rows(list) > 0);

		System.out.println("== " + home.getTitle() + " ==");
		print(home.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
