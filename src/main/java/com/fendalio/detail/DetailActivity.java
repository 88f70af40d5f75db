/*
 * Shows the detail page for one restaurant passed in the launching intent under "place". onCreate
 * reads that restaurant and reports a screen view and a view event to analytics. loadPlace then
 * fills the header, the contact buttons and the collapsible info tiles, hiding or greying out each
 * part whose source field is empty. The public methods that take a View handle button clicks: each
 * logs an analytics event, then dials, browses, emails, opens the social link or shows a dialog
 * from this package. Two boolean flags, shared with the tile listeners, remember whether the
 * description and hours tiles are expanded.
 */
package com.fendalio.detail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.fendalio.R;
import com.fendalio.core.DefaultFragmentActivity;
import com.fendalio.core.Restaurant;
import com.fendalio.managers.ResourcesManager;
import com.fendalio.search.SearchActivity;
import com.fendalio.util.NetworkToolkit;

import java.util.concurrent.atomic.AtomicReference;

public class DetailActivity extends DefaultFragmentActivity {

	/**
	 * One AQuery bound to this activity, reused by loadPlace and by the tile click listeners to
	 * find and update views.
	 */
	private AQuery aQuery;
	/**
	 * Comes from the intent extra and is dereferenced by most methods here, so the activity
	 * depends on the "place" extra being present.
	 */
	private Restaurant restaurant;
	/**
	 * Tracker used for the click events that the button handlers send.
	 */
	private EasyTracker easyTracker;
	
	/**
	 * Toggled by the description tile listener; false means the shortened text and the view-more
	 * marker are shown, which is how loadPlace first renders the tile.
	 */
	private boolean isDescriptionExpanded = false;
	/**
	 * Toggled by the hours tile listener; false means the one-line summary is shown, either
	 * today's hours or the extended text.
	 */
	private boolean isHoursExpanded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		aQuery = new AQuery(this);
		
		// Assigned before setTracker and loadPlace because both dereference restaurant; aQuery
		// above is created first because loadPlace uses it.
		restaurant = getIntent().getParcelableExtra("place");
		easyTracker = EasyTracker.getInstance(this);
		setTracker();
		loadPlace();
	}
	
	private void setTracker() {
		// Screen name is the fixed "Detail | " prefix followed by the restaurant's tracking name.
		String screenName = "Detail | " + restaurant.getTrackingName();
		GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
		// The screen view goes through a tracker obtained for the configured tracking id, while
		// the view event below goes through EasyTracker.
		Tracker t = ga.getTracker(getResources().getString(R.string.ga_trackingId));
		
		// The GPS flag is sent as the string "true" or "false", produced by concatenating the
		// boolean with an empty string.
		t.send(MapBuilder.createAppView()
				.set(Fields.customMetric(1), ResourcesManager.getInstance().getTrackingLocation())
				.set(Fields.customMetric(4), (NetworkToolkit.isGpsEnabled(this) + ""))
				.set(Fields.SCREEN_NAME, screenName).build());
		
		easyTracker.send(MapBuilder.createEvent(
				"Restaurant",
				"View",
				restaurant.getTrackingName(),
				null).build());
	}

	//header buttons click listeners
	public void showNavMapDialog(View button){
		// The nid is passed on its own as well as inside the restaurant.
		NavMapDialog dialog = NavMapDialog.newInstance(restaurant.getNid(), restaurant);
		dialog.show(getSupportFragmentManager(), "navmap_dialog");
	}
	
	private void loadPlace(){
		//---------------------------------------------------top panel---------------------------------------------------------------------------------------
		//background image
		String image = restaurant.getFullImage();
		// Background fallback order: full image first, then teaser image. If both are empty, the
		// image view is removed and the info panel gets a solid dark brown background instead.
		if (!image.equals("")) {
			// Memory and file caching are on, the fade-in runs only for network loads, and the
			// last argument sets the displayed height to 0.5625 times the width.
			aQuery.id(R.id.iv_background).progress(R.id.pb_image).image(
					image, true, true, 0, 0, null, AQuery.FADE_IN_NETWORK, 0.5625f);
		} else {
			image = restaurant.getTeaserImage();
			if (image.equals("")) {
				aQuery.id(R.id.iv_background).gone();
				aQuery.id(R.id.ll_top_info).background(R.color.dark_brown);
			} else {
				aQuery.id(R.id.iv_background).progress(R.id.pb_image).image(
						image, true, true, 0, 0, null, AQuery.FADE_IN_NETWORK, 0.5625f);
			}
		}
		//icon
		aQuery.id(R.id.iv_icon).image(restaurant.getIcon());
		// restaurant name
		aQuery.id(R.id.tv_name).text(restaurant
				.getName());
		//restaurant address
		aQuery.id(R.id.tv_address).text(
				restaurant.getAddress());
		//city/district
		String city = restaurant.getCity();
        String district = restaurant.getDistrict();
        // Example: city A with district B gives "A, B"; an empty district leaves just the city.
        String areaText = city;
        if(!district.equals("")){
        	areaText = areaText + ", " + district;
        }
        aQuery.id(R.id.tv_area).text(areaText);
		//distance
		aQuery.id(R.id.tv_distance).text(
				restaurant.getDistance());
		
		//---------------------------------------------------contacts--------------------------------------------------------------------------------------------
		//map button font
		aQuery.id(R.id.button_map).typeface(font);
		//disable map button if there is no address
		if(restaurant.getAddress().equals("") && restaurant.getCity().equals("")){
			aQuery.id(R.id.button_map).clickable(false);
			aQuery.id(R.id.button_map).textColor(Color.LTGRAY);
			aQuery.id(R.id.button_map).background(R.drawable.gray_back);
		}

		//telephone button
		aQuery.id(R.id.button_telephone).typeface(font);
		// An empty number leaves the button visible but grey and non-clickable.
		if(restaurant.getTelephone().equals("")){
			aQuery.id(R.id.button_telephone).clickable(false);
			aQuery.id(R.id.button_telephone).textColor(Color.LTGRAY);
			aQuery.id(R.id.button_telephone).background(R.drawable.gray_back);
		}
		//telephone number
		if(restaurant.getTelephone().equals("")){			
			aQuery.id(R.id.tv_telephone_num).gone();
		} else {
			aQuery.id(R.id.tv_telephone_num).text("T " +
				restaurant.getTelephone());
		}
		
		//site button
		aQuery.id(R.id.button_site).typeface(font);
		if(restaurant.getSite().equals("")){
			aQuery.id(R.id.button_site).clickable(false);
			aQuery.id(R.id.button_site).textColor(Color.LTGRAY);
			aQuery.id(R.id.button_site).background(R.drawable.gray_back);
		}
		
		//email button
		aQuery.id(R.id.button_email).typeface(font);
		// Same greying rule as the other contact buttons, keyed on the email field.
		if(restaurant.getEmail().equals("")){
			aQuery.id(R.id.button_email).clickable(false);
			aQuery.id(R.id.button_email).textColor(Color.LTGRAY);
			aQuery.id(R.id.button_email).background(R.drawable.gray_back);
		}
		
		//-----------------------------------------description block-------------------------------------------------------------------------------------------
		if(restaurant.getDescription().equals("")){
			//hide if empty
			aQuery.id(R.id.tile_description).gone();
		} else {
			// Every tile uses the same child ids (tv_title, tv_text, tv_viewmore), so each lookup
			// starts from the tile view to reach that tile's own children.
			aQuery.id(findViewById(R.id.tile_description).findViewById(R.id.tv_title)).text(R.string.description);
			String descriptionText = restaurant.getDescription();
			//shorten long descriptions
			if(descriptionText.length() > 150){
				descriptionText = descriptionText.substring(0, 150) + "...";
			}
			aQuery.id(findViewById(R.id.tile_description).findViewById(R.id.tv_text)).text(Html.fromHtml(descriptionText));
			aQuery.id(findViewById(R.id.tile_description).findViewById(R.id.tv_viewmore)).visible();
			
			// Each click toggles between the shortened and the full description. The shortening
			// rule repeated inside must match the one above, so that collapsing restores the
			// initial look.
			aQuery.id(R.id.tile_description).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Collapsing recomputes the shortened text and shows view-more again;
					// expanding shows the full HTML and hides view-more.
					if(isDescriptionExpanded){
						String text = restaurant.getDescription();
						if(text.length() > 150){
							text = text.substring(0, 150) + "...";
						}
						aQuery.id(findViewById(R.id.tile_description).findViewById(R.id.tv_text)).text(Html.fromHtml(text));
						aQuery.id(findViewById(R.id.tile_description).findViewById(R.id.tv_viewmore)).visible();
						isDescriptionExpanded = false;
					} else {
						aQuery.id(findViewById(R.id.tile_description).findViewById(R.id.tv_text)).text(Html.fromHtml(
								restaurant.getDescription()));
						aQuery.id(findViewById(R.id.tile_description).findViewById(R.id.tv_viewmore)).gone();
						isDescriptionExpanded = true;
					}
				}
			});
			aQuery.id(R.id.tile_description).visible();
		}
		
		final String hours = restaurant.getHours();
        final String extendedHours = restaurant.getAdditionalInfo();
      
        //these variables are final because they are referenced from the click listener below
        final AtomicReference<String> refCurrentDayHours = new AtomicReference<String>();
		   
		// The collapsed hours line is built once here. When the restaurant is open today it holds
		// today's hours; otherwise it holds the localized "today" label and the status. Both forms
		// end with the double-down angle icon string, which is drawn with the typeface set below.
		if(restaurant.isOpenToday()){
		   refCurrentDayHours.set(restaurant.getCurrentDayHours() +" " + getString(R.string.icon_angle_double_down));
		} else {
			refCurrentDayHours.set(ResourcesManager.getInstance().getApplicationContext().getString(R.string.today) 
					+ ": " + restaurant.getStatus() + " "  + getString(R.string.icon_angle_double_down));
		}
		
		// The tile is hidden only when both the regular hours and the extended info are empty.
		if(hours.equals("") && extendedHours.equals("")){
			//hide if empty
			aQuery.id(R.id.tile_hours).gone();
		} else {
			
			aQuery.id(findViewById(R.id.tile_hours).findViewById(R.id.tv_title)).text(R.string.hours);
			// With regular hours, the collapsed view is the summary line; with only extended info,
			// that info is shown as HTML instead.
			if(!hours.equals("")){
				aQuery.id(findViewById(R.id.tile_hours).findViewById(R.id.tv_text)).text(refCurrentDayHours.get()).typeface(font);
			} else {
				aQuery.id(findViewById(R.id.tile_hours).findViewById(R.id.tv_text)).text(Html.fromHtml(extendedHours));
			}
			
			aQuery.id(R.id.tile_hours).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Collapsing repeats exactly what loadPlace showed at first.
					if(isHoursExpanded){
						if(!hours.equals("")){
							aQuery.id(findViewById(R.id.tile_hours).findViewById(R.id.tv_text)).text(refCurrentDayHours.get()).typeface(font);
						} else {
							aQuery.id(findViewById(R.id.tile_hours).findViewById(R.id.tv_text)).text(Html.fromHtml(extendedHours));
						}
						isHoursExpanded = false;
					} else {
						String fullText = "";
						// When both parts exist they are joined with two HTML line breaks.
						// Otherwise one of them is empty, so plain concatenation yields only the
						// other.
						if(!hours.equals("") && !extendedHours.equals("")){
							fullText = fullText + hours + "<br><br>" + extendedHours;
						} else {
							fullText = fullText + hours + extendedHours;
						}
						aQuery.id(findViewById(R.id.tile_hours).findViewById(R.id.tv_text)).text(Html.fromHtml(fullText));
						isHoursExpanded = true;
					}
			    }
			}); 
			aQuery.id(R.id.tile_hours).visible();
		}
		
		//---------------------------------------------menu-------------------------------------------------------------------------
		String specialities = restaurant.getSpecialities();
		String cuisineRegion = restaurant.getCuisineRegion();
		if(specialities.equals("") && cuisineRegion.equals("")){
			//hide if empty
			aQuery.id(R.id.tile_menu).gone();
		} else {
			aQuery.id(findViewById(R.id.tile_menu).findViewById(R.id.tv_title)).text(R.string.menu);
			// Example: specialities S and region R give "S, R"; if one is empty, the result is the
			// other alone.
			if(!specialities.equals("") && !cuisineRegion.equals("")){
				aQuery.id(findViewById(R.id.tile_menu).findViewById(R.id.tv_text)).text(specialities + ", " + cuisineRegion);
			} else {
				aQuery.id(findViewById(R.id.tile_menu).findViewById(R.id.tv_text)).text(specialities + cuisineRegion);
			}
			aQuery.id(R.id.tile_menu).visible();
		}
		//-------------------------------------------------extra-------------------------------------------------------------------------------
		String gastronomyFacilities = restaurant.getGastronomyFacilities();
		String goodToKnow = restaurant.getGoodToKnow();
		if(gastronomyFacilities.equals("") && goodToKnow.equals("")){
			aQuery.id(R.id.tile_extra).gone();
		} else {
			aQuery.id(findViewById(R.id.tile_extra).findViewById(R.id.tv_title)).text(R.string.extra);
			// Same joining rule as the menu tile, applied to facilities and good-to-know text.
			if(!gastronomyFacilities.equals("") && !goodToKnow.equals("")){
				aQuery.id(findViewById(R.id.tile_extra).findViewById(R.id.tv_text)).text(gastronomyFacilities + ", " + goodToKnow);
			} else {
				aQuery.id(findViewById(R.id.tile_extra).findViewById(R.id.tv_text)).text(gastronomyFacilities + goodToKnow);
			}
			aQuery.id(R.id.tile_extra).visible();
		}
		
		
		//-----------------------------------------bottom-----------------------------------------------------------------------------------------------------
		if(restaurant.getGooglePlusLink().equals("")){
			aQuery.id(R.id.tv_gplus).gone();
		} 
		
		//---------------------------------------------other------------------------------------------------------------------
		aQuery.id(R.id.focus_contacts).visible();
		aQuery.id(R.id.focus_social).visible();
			
	}
	
	/**
	 * Logs the click, then opens the dialer with the trimmed number filled in. ACTION_DIAL lets
	 * the user start the call, so this does not place it.
	 */
	public void performCall(View button) {
		easyTracker.send(MapBuilder.createEvent(
				"Restaurant",
				"Phone click",
				restaurant.getTrackingName(),
				null).build());
		
		String uri = "tel:" + restaurant.getTelephone().trim();
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse(uri));
		startActivity(callIntent);
	}
	
	public void openSite(View button) {
		easyTracker.send(MapBuilder.createEvent(
				"Restaurant",
				"Website click",
				restaurant.getTrackingName(),
				null).build());
		
		String url = restaurant.getSite();
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}
	
	public void sendEmail(View button) {
		easyTracker.send(MapBuilder.createEvent(
				"Restaurant",
				"Email click",
				restaurant.getTrackingName(),
				null).build());
		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type steers the chooser toward email apps. The recipient goes in a
		// one-element array because EXTRA_EMAIL expects a String array.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { restaurant.getEmail() });
		
		try {
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(DetailActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void goToGplus(View button) {
		easyTracker.send(MapBuilder.createEvent(
				"Restaurant",
				"Gplus click",
				restaurant.getTrackingName(),
				null).build());
		
		// Any exception from starting the link's activity is only printed, so the user gets no
		// on-screen feedback.
		Intent gpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(restaurant.getGooglePlusLink()));

		try {
			startActivity(gpIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//---------------------------------------- action bar menu items---------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so that the three ids handled below return true; any other id returns the
		// superclass result.
		boolean handled = true;
		
		switch(item.getItemId()){
		// Home is the up arrow enabled in onCreate; here it acts like the back button.
		case android.R.id.home:
			this.onBackPressed();
			break;

		case R.id.menu_search:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		
		case R.id.menu_edit:
			// The edit dialog is given only the nid, which it sends with the feedback.
			EditDialog dialog = EditDialog.newInstance(restaurant.getNid());
			dialog.show(getSupportFragmentManager(), "edit_dialog");
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
			   
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflates the detail menu whose items onOptionsItemSelected handles, then returns the
		// superclass result.
		getSupportMenuInflater().inflate(R.menu.ab_detail_menu, menu);		
		return super.onCreateOptionsMenu(menu);
	}

}
