/*
 * Opens DetailActivity from a Home row, by way of home() and Device.startNext, and checks its
 * tiles, contact buttons, the map dialog and the feedback dialog against what the web API server
 * returns. The fix at LAT, LNG that home() gives is what the distance and directions values are
 * measured from. Each test starts a fresh launch, and restaurants are looked up by name rather
 * than by fixed row.
 */
package com.fendalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fendalio.core.Restaurant;
import com.fendalio.detail.DetailActivity;
import com.fendalio.map.MapActivity;
import com.fendalio.search.SearchActivity;
import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DetailTest extends AppCase {

	/** Opens Detail from the Home row of the named restaurant. */
	private static DetailActivity detail(String name) throws Exception {
		// The row counts restaurants only; the header count is added back when clicking, as
		// AppCase.name does when reading.
		ListView list = list(home(), R.id.plv_home);
		int row = 0;
		while (!name(list, row).equals(name))
			row++;
		list.performItemClick(null, list.getHeaderViewsCount() + row, 0);
		// The row click only asks Android to start Detail; startNext builds the activity from that
		// intent.
		return Device.startNext();
	}

	private static String tile(DetailActivity detail, int tile) {
		return text(detail.findViewById(tile), R.id.tv_text);
	}

	@Test
	public void detailShowsEveryTileAndTheLongOnesExpand() throws Exception {
		DetailActivity detail = detail("Trattoria Isar");
		View top = detail.getWindow().getDecorView();
		assertEquals("Marienplatz 3", text(top, R.id.tv_address));
		assertEquals("Munich, Altstadt", text(top, R.id.tv_area));
		// Distance is measured from the GPS fix that home() gives.
		assertEquals("50 m", text(top, R.id.tv_distance));
		assertEquals("Pizza, Pasta, Italian", tile(detail, R.id.tile_menu));
		assertEquals("Terrace, Reservations recommended", tile(detail, R.id.tile_extra));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_gplus).getVisibility());

		Restaurant place = detail.getIntent().getParcelableExtra("place");
		String full = Html.fromHtml(place.getDescription()).toString();
		// The description starts shortened with an ellipsis; one tap shows the whole HTML text as
		// plain text and hides the view-more label.
		assertTrue(tile(detail, R.id.tile_description).trim().endsWith("..."));
		click(detail.findViewById(R.id.tile_description));
		assertEquals(full, tile(detail, R.id.tile_description));
		assertEquals(View.GONE, detail.findViewById(R.id.tile_description).findViewById(R.id.tv_viewmore).getVisibility());

		assertTrue(tile(detail, R.id.tile_hours).startsWith("Today: "));
		click(detail.findViewById(R.id.tile_hours));
		// After the tap the hours tile lists the week, Monday at index 0 to Sunday at index 6;
		// index 7 is not checked and the kitchen note is at index 8. A second tap folds it back to
		// today only.
		String[] week = tile(detail, R.id.tile_hours).split("\n");
		assertEquals("Monday: 11:30 - 14:30 / 18:00 - 23:00", week[0]);
		assertEquals("Sunday: Closed", week[6]);
		assertEquals("Kitchen closes 30 minutes before closing time.", week[8]);
		click(detail.findViewById(R.id.tile_hours));
		assertTrue(tile(detail, R.id.tile_hours).startsWith("Today: "));
	}

	@Test
	public void missingContactsGreyTheirButtonsAndHideTheirViews() throws Exception {
		DetailActivity detail = detail("Burger Werk");
		for (int button : new int[] { R.id.button_telephone, R.id.button_site }) {
			// A restaurant without telephone and site gets those buttons unclickable and light
			// grey, while email stays usable.
			assertFalse(detail.findViewById(button).isClickable());
			assertEquals(Color.LTGRAY, ((Button) detail.findViewById(button)).getCurrentTextColor());
		}
		assertTrue(detail.findViewById(R.id.button_email).isClickable());
		// The telephone number, background image and Google+ link are hidden as well.
		for (int gone : new int[] { R.id.tv_telephone_num, R.id.iv_background, R.id.tv_gplus })
			assertEquals(View.GONE, detail.findViewById(gone).getVisibility());
		// With no district the area shows the city alone, where Trattoria Isar shows "Munich,
		// Altstadt".
		assertEquals("Munich", text(detail.getWindow().getDecorView(), R.id.tv_area));
	}

	@Test
	public void contactButtonsAndMenuItemsSendTheirIntents() throws Exception {
		DetailActivity detail = detail("Trattoria Isar");
		click(detail.findViewById(R.id.button_telephone));
		Intent call = started();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+49 89 1234561", call.getDataString());
		click(detail.findViewById(R.id.button_site));
		assertEquals("http://www.trattoria-isar.example", started().getDataString());
		click(detail.findViewById(R.id.button_email));
		// The email button starts a chooser, so the mail intent is read from its EXTRA_INTENT.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@trattoria-isar.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		click(detail.findViewById(R.id.tv_gplus));
		assertEquals("https://plus.example/1", started().getDataString());
		// The Google+ tap also sends an analytics event, whose action is checked in the Analytics
		// log.
		assertTrue(tracked("&ea=Gplus click"));

		shadowOf(detail).clickMenuItem(R.id.menu_search);
		assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void theMapButtonsDialogOpensDirectionsOrTheMap() throws Exception {
		DetailActivity detail = detail("Trattoria Isar");
		click(detail.findViewById(R.id.button_map));
		View dialog = ((SherlockDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("navmap_dialog")).getView();

		click(dialog.findViewById(R.id.button_nav));
		// saddr is the fix given by home(); daddr is the restaurant's position.
		assertEquals("http://maps.google.com/maps?saddr=48.137,11.575&daddr=48.1372,11.5756", started().getDataString());
		click(dialog.findViewById(R.id.button_map));
		Intent map = started();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// The map gets a list holding this restaurant alone.
		ArrayList<Restaurant> list = map.getParcelableArrayListExtra("list_extra");
		assertEquals("Trattoria Isar", list.get(0).getName());
		assertEquals(1, list.size());
	}

	@Test
	public void feedbackIsSentWithATypeAndAMessageAndRefusedForAnUnknownRestaurant() throws Exception {
		DetailActivity detail = detail("Trattoria Isar");
		SherlockDialogFragment dialog = edit(detail);
		Spinner spinner = (Spinner) dialog.getView().findViewById(R.id.spinner);
		assertEquals(5, spinner.getCount());
		assertEquals("Wrong opening hours", spinner.getItemAtPosition(2));
		click(dialog.getView().findViewById(R.id.button_send));
		// Sending before a type is picked and a message typed shows the required-fields toast and
		// keeps the dialog.
		assertEquals(detail.getString(R.string.toast_edit_dialog_required_fields), toast());

		spinner.setSelection(2);
		((EditText) dialog.getView().findViewById(R.id.et_message)).setText("Open on Sundays too");
		click(dialog.getView().findViewById(R.id.button_send));
		// The dialog leaves only after the server reply, so this waits for that before reading the
		// toast.
		Device.idleUntil(() -> !dialog.isAdded());
		assertEquals(detail.getString(R.string.feedback_received), toast());

		// A restaurant built straight from JSON with nid 999 and started without Home; the
		// server's reply to its feedback leads to feedback_failed.
		Intent gone = new Intent().putExtra("place", new Restaurant("{\"nid\":\"999\",\"title\":\"Gone\"}"));
		DetailActivity other = Robolectric.buildActivity(DetailActivity.class, gone).setup().get();
		SherlockDialogFragment report = edit(other);
		((Spinner) report.getView().findViewById(R.id.spinner)).setSelection(1);
		((EditText) report.getView().findViewById(R.id.et_message)).setText("Closed for good");
		click(report.getView().findViewById(R.id.button_send));
		Device.idleUntil(() -> !report.isAdded());
		assertEquals(detail.getString(R.string.feedback_failed), toast());
	}

	private static SherlockDialogFragment edit(DetailActivity detail) {
		// Taps the edit menu item, lets the main looper run so the dialog fragment is added, and
		// returns it by its tag.
		shadowOf(detail).clickMenuItem(R.id.menu_edit);
		shadowOf(Looper.getMainLooper()).idle();
		return (SherlockDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("edit_dialog");
	}
}
