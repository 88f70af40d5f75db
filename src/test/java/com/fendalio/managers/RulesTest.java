/*
 * Pins down the app's core rules at unit level. Restaurant parses JSON leniently and formats
 * distance and opening hours, while ServiceUrlGenerator builds request URLs that change with the
 * privacy settings. EndlessScrollListener asks for one more page near the end of each page, and
 * StringToolkit formats hours, day names and ampersands. Other tests cover density names, how
 * DownloadsManager reports pages through a Handler bundle, and how ServiceLocation picks a
 * location or falls back to privacy mode. Tests that read settings, resources or downloads call
 * init first.
 */
package com.fendalio.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.fendalio.AppCase;
import com.fendalio.Device;
import com.fendalio.core.EndlessScrollListener;
import com.fendalio.core.Restaurant;
import com.fendalio.core.ServiceUrlGenerator;
import com.fendalio.core.StringToolkit;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import webapi.WebApiServer;

/** The rules that the jobs rest on. */
public class RulesTest extends AppCase {

	/**
	 * Sets up the resource, settings and download singletons on the Robolectric application. It
	 * fixes the app version at 1.0, which the URL tests expect as version=1.0.
	 */
	private static Application init() {
		Application app = RuntimeEnvironment.getApplication();
		ResourcesManager.getInstance().init(app);
		ResourcesManager.getInstance().setAppVersion("1.0");
		SettingsManager.getInstance().init();
		DownloadsManager.getInstance().init();
		return app;
	}

	@Test
	public void restaurantFieldsMayBeMissingOrNullAndDistancesAreFormatted() {
		// Absent keys and JSON nulls both read as empty strings or false, and text that is not
		// JSON gives an empty name instead of an exception.
		Restaurant missing = new Restaurant("{\"field_district\":null,\"businesshours\":{\"open_today\":null}}");
		assertEquals("", missing.getDistrict());
		assertEquals("", missing.getTelephone());
		assertEquals("", missing.getDistance());
		assertEquals("", missing.getFullImage());
		assertEquals("", missing.getType());
		assertFalse(missing.isOpenToday());
		assertEquals("", new Restaurant("not json").getName());
		// A null or empty coordinate reads as 0.
		Restaurant noPlace = new Restaurant("{\"field_geo_coordinates\":{\"lat\":null,\"lon\":\"\"}}");
		assertEquals(0, noPlace.getLat(), 0);
		assertEquals(0, noPlace.getLng(), 0);

		Restaurant full = new Restaurant("{\"distance\":1299,\"field_gastronomy_type\":[\"Bar\",\"Cafe\"],\"businesshours\":{\"open_today\":true},"
				+ "\"field_geo_coordinates\":{\"lat\":\"48.1\",\"lon\":\"11.5\"}}");
		// Distance comes in metres. 1299 shows as 1,2 km, so kilometres are cut to one decimal
		// with a comma, not rounded (rounding would give 1,3). Below 1000, as with 950, it stays
		// in metres.
		assertEquals("1,2 km", full.getDistance());
		assertEquals("950 m", new Restaurant("{\"distance\":950}").getDistance());
		// Several gastronomy types are joined with a comma and a space.
		assertEquals("Bar, Cafe", full.getType());
		assertTrue(full.isOpenToday());
		assertEquals(11.5, full.getLng(), 0);
	}

	@Test
	public void hoursShowTodayAndTheWeekWithSundayLast() {
		init();
		// Calendar counts Sunday as 1 through Saturday as 7, so subtracting 1 gives the JSON's
		// 0-based day with 0 as Sunday. Tomorrow wraps from 6 to 0.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, tomorrow = (today + 1) % 7;
		Restaurant restaurant = new Restaurant("{\"businesshours\":{\"days\":[{\"day\":\"" + today + "\",\"starthours\":\"930\",\"endhours\":\"1430\"},"
				+ "{\"day\":\"" + tomorrow + "\",\"starthours\":\"1200\",\"endhours\":\"1500\"},"
				+ "{\"day\":\"" + today + "\",\"starthours\":\"1800\",\"endhours\":\"2300\"}]}}");
		// Today's two slots keep their JSON order despite tomorrow's slot between them. 930
		// becomes 9:30, and each slot ends in a space before the separator. A day with no slots
		// reads Closed.
		assertEquals("Today: 9:30 - 14:30  / 18:00 - 23:00 ", restaurant.getCurrentDayHours());
		assertEquals("Today: Closed", new Restaurant("{\"businesshours\":{\"days\":[]}}").getCurrentDayHours());

		String[] week = restaurant.getHours().split("<br>");
		String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(com.fendalio.R.array.week_days);
		assertEquals(7, week.length);
		assertTrue(week[6].contains("Sunday"));
		// Lines run Monday first and Sunday last, so day d sits at (d + 6) % 7: Sunday 0 goes to 6
		// and Monday 1 to 0. Only today's name is coloured, and its slots are joined with " / ".
		assertEquals("<font color='#ee7f01'>" + names[today] + "</font>: 9:30 - 14:30 / 18:00 - 23:00", week[(today + 6) % 7]);
		assertEquals(names[tomorrow] + ": 12:00 - 15:00", week[(tomorrow + 6) % 7]);
		// The day after tomorrow has no slots and shows Closed; its line is at (today + 2 + 6) %
		// 7.
		assertEquals(names[(today + 2) % 7] + ": Closed", week[(today + 8) % 7]);
	}

	@Test
	public void urlsCarryPageNidKeywordAndPrivacyMode() {
		init();
		String base = "http://www.food-guide.example/api/restaurants?";
		String tail = "&limit=30&view=full&language=en&os=android&version=1.0&density=mdpi";
		assertEquals(base + "location=48.1,11.5" + tail, new ServiceUrlGenerator(48.1, 11.5).getUrl());
		// A page number above 1 adds &page right after the location. Page 1 adds nothing, as the
		// keyword URL shows.
		assertEquals(base + "location=48.1,11.5&page=2" + tail, new ServiceUrlGenerator(48.1, 11.5, 2).getUrl());
		assertEquals(base + "keyword=Pizza&location=48.1,11.5" + tail, new ServiceUrlGenerator("Pizza", 48.1, 11.5, 1).getUrl());
		// A single-restaurant request by nid asks for limit=1.
		assertTrue(new ServiceUrlGenerator(7, 48.1, 11.5).getUrl().startsWith(base + "nid=7&location=48.1,11.5&limit=1&"));
		assertEquals("http://www.food-guide.example/api/restaurants-app?language=en&density=mdpi", ServiceUrlGenerator.getMainResourcesUrl());

		ServiceUrlGenerator generator = new ServiceUrlGenerator(48.1, 11.5);
		SettingsManager.getInstance().setManualPrivacyMode(true);
		// Manual privacy drops the location and adds privacymode=1 before the language. The same
		// generator picks this up, so the URL is rebuilt from the current settings on each getUrl
		// call.
		assertEquals(base + "limit=30&view=full&privacymode=1&language=en&os=android&version=1.0&density=mdpi", generator.getUrl());
		SettingsManager.getInstance().setManualPrivacyMode(false);
		SettingsManager.getInstance().setAutoPrivacyMode(true);
		// Auto privacy mode has the same effect as manual privacy mode.
		assertTrue(generator.getUrl().contains("&privacymode=1") && !generator.getUrl().contains("location="));
	}

	@Test
	public void theScrollListenerLoadsMoreOnceNearTheEndOfEachPage() {
		// An array holds the count because the anonymous class can only change a captured variable
		// through an object.
		int[] loads = { 0 };
		EndlessScrollListener listener = new EndlessScrollListener(5) {
			@Override
			public void loadMore() {
				loads[0]++;
			}
		};
		// The arguments are first visible item, visible count and total. An empty list does not
		// load, although its window reaches the end.
		listener.onScroll(null, 0, 10, 0);
		// Here 24 + 10 = 34 leaves 6 items beyond the view, more than the threshold of 5, so
		// nothing loads.
		listener.onScroll(null, 24, 10, 40);
		assertEquals(0, loads[0]);
		// Here 25 + 10 = 35 leaves 5, so one load fires. The next call has the same total of 40,
		// so it does not fire again.
		listener.onScroll(null, 25, 10, 40);
		listener.onScroll(null, 30, 10, 40);
		assertEquals(1, loads[0]);
		// The total grows by a page to 70, which arms the listener again, but 30 + 10 = 40 is far
		// from 70.
		listener.onScroll(null, 30, 10, 70);
		assertEquals(1, loads[0]);
		// Here 55 + 10 = 65 leaves 5 of 70, so the second load fires.
		listener.onScroll(null, 55, 10, 70);
		assertEquals(2, loads[0]);
	}

	@Test
	public void stringsFormatHoursNameDaysAndEncodeAmpersands() {
		Application app = RuntimeEnvironment.getApplication();
		// The last two digits are the minutes, so 930 becomes 9:30 and 1730 becomes 17:30. A value
		// too short for hours and minutes, such as 17, gives an empty string.
		assertEquals("9:30", StringToolkit.setHourFormat("930"));
		assertEquals("17:30", StringToolkit.setHourFormat("1730"));
		assertEquals("", StringToolkit.setHourFormat("17"));
		assertEquals("Sunday", StringToolkit.getDayName(app, 0));
		assertEquals("Saturday", StringToolkit.getDayName(app, 6));
		// Day indexes run 0 for Sunday to 6 for Saturday. Any other index, such as 7, gives an
		// empty string.
		assertEquals("", StringToolkit.getDayName(app, 7));
		// Only the ampersand is encoded, as %26; ? and = pass through unchanged.
		assertEquals("Fish %26 Chips?a=b", StringToolkit.textEncode("Fish & Chips?a=b"));
	}

	@Test
	public void densitiesHaveTheirNames() {
		String[][] names = { { "ldpi", "ldpi" }, { "mdpi", "mdpi" }, { "hdpi", "hdpi" }, { "xhdpi", "xhdpi" }, { "xxhdpi", "xxhdpi" },
				{ "xxxhdpi", "xxxhdpi" }, { "tvdpi", "" } };
		for (String[] name : names) {
			// init is repeated after each qualifier change, before the density name is read. tvdpi
			// has no name and reads empty.
			RuntimeEnvironment.setQualifiers(name[0]);
			init();
			assertEquals(name[1], SettingsManager.getInstance().getDisplayDensity());
		}
	}

	@Test
	public void pagesArriveWithAck1AndFailuresWithAck0() throws Exception {
		WebApiServer.start();
		init();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(LAT);
		location.setLongitude(LNG);
		ResourcesManager.getInstance().setLocation(location);
		List<Bundle> answers = new ArrayList<Bundle>();
		// The handler collects each reply's data bundle in arrival order, so the waits below count
		// replies.
		Handler handler = new Handler(message -> answers.add(message.getData()));

		DownloadsManager.getInstance().downloadNewPage(handler, 0, "Pizza");
		Device.idleUntil(() -> answers.size() == 1);
		assertEquals(1, answers.get(0).getInt("ack"));
		// Asking for page 0 is answered as page 1, with the total count stored as a long and the
		// restaurants as a parcelable list.
		assertEquals(1, answers.get(0).getInt("page_number"));
		assertEquals(7, answers.get(0).getLong("count"));
		assertEquals("Trattoria Isar", answers.get(0).<Restaurant>getParcelableArrayList("list").get(0).getName());
		// A successful reply also sets the tracking location, here Munich.
		assertEquals("Munich", ResourcesManager.getInstance().getTrackingLocation());

		DownloadsManager.getInstance().downloadNewPage(handler, 0, "100%");
		Device.idleUntil(() -> answers.size() == 2);
		assertEquals(0, answers.get(1).getInt("ack"));

		// A reply that lacks a field: the stand-in stops and another server answers in its place.
		for (String name : new String[] { "server", "secure" }) {
			// Both servers are reached by reflection through static fields; each is stopped and
			// its field cleared.
			Field field = WebApiServer.class.getDeclaredField(name);
			field.setAccessible(true);
			((HttpServer) field.get(null)).stop(0);
			field.set(null, null);
		}
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		other.createContext("/", exchange -> {
			byte[] body = "{\"count\":0,\"result\":[]}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		other.start();
		try {
			DownloadsManager.getInstance().downloadNewPage(handler, 0, "Pizza");
			Device.idleUntil(() -> answers.size() == 3);
			// A reply with count 0 and an empty result list is also reported as a failure, ack 0.
			assertEquals(0, answers.get(2).getInt("ack"));
		} finally {
			// The server is stopped in finally so that port 80 is freed even if the wait or an
			// assertion fails.
			other.stop(0);
		}
	}

	@Test
	public void locationComesFromTheEnabledProvidersOrTheLastKnownFixOrPrivacy() {
		Application app = init();
		ShadowLocationManager lm = shadowOf(Device.locationManager());
		List<Location> got = new ArrayList<Location>();
		ServiceLocation.LocationResult result = new ServiceLocation.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				got.add(location);
			}
		};
		providers(true, true);
		assertTrue(ServiceLocation.getInstance().getLocation(app, result));
		// With both providers on, getLocation returns true and registers one listener per
		// provider.
		assertEquals(2, lm.getLocationUpdateListeners().size());
		Device.fix(LocationManager.NETWORK_PROVIDER, LAT, LNG, 300);
		idle();
		// The network fix removes only the network listener. The GPS listener stays to wait for a
		// better fix.
		assertEquals(1, lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		Device.fix(LocationManager.GPS_PROVIDER, LAT, LNG, 10);
		idle();
		// The GPS fix removes the last listener, and each of the two fixes has been reported.
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
		assertEquals(2, got.size());

		Location older = new Location(LocationManager.GPS_PROVIDER), newer = new Location(LocationManager.NETWORK_PROVIDER);
		older.setTime(1000);
		newer.setTime(2000);
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, older);
		lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, newer);
		ServiceLocation.getInstance().new GetLastLocation().run();
		// With both last fixes present, the newer one by time wins: network at 2000 over GPS at
		// 1000.
		assertEquals(newer, got.get(2));
		lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		ServiceLocation.getInstance().new GetLastLocation().run();
		assertEquals(older, got.get(3));
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		ServiceLocation.getInstance().new GetLastLocation().run();
		// With neither last fix present, a location with provider privacy is reported and auto
		// privacy mode switches on.
		assertEquals("privacy", got.get(4).getProvider());
		assertTrue(SettingsManager.getInstance().isAutoPrivacyMode());

		SettingsManager.getInstance().setAutoPrivacyMode(false);
		providers(false, false);
		// With both providers off, getLocation returns false. It reports the privacy location at
		// once, turns auto privacy back on and registers no listener.
		assertFalse(ServiceLocation.getInstance().getLocation(app, result));
		assertEquals("privacy", got.get(5).getProvider());
		assertTrue(SettingsManager.getInstance().isAutoPrivacyMode());
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
	}
}
