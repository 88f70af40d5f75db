/*
 * Fetches JSON from the service through one AQuery instance and passes the results to callers
 * through Android Handlers. init must run after ResourcesManager.init, because the AQuery is built
 * from the application context stored there. downloadMainResources copies the main resources
 * response into ResourcesManager and then sends an empty message as a completion signal.
 * downloadNewPage requests the next page of restaurants near the stored location and reports the
 * outcome in a Bundle. Both deliver through dispatchMessage, which runs handleMessage at once on
 * the callback's thread instead of queuing it.
 */
package com.fendalio.managers;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.fendalio.core.FeedbackOption;
import com.fendalio.core.Restaurant;
import com.fendalio.core.ServiceUrlGenerator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadsManager {

	/**
	 * Created when the class loads, so getInstance returns this same object on every call.
	 */
	private static DownloadsManager instance = new DownloadsManager();

	public static DownloadsManager getInstance() {
		if (instance == null) {
			instance = new DownloadsManager();
		}
		return instance;
	}

	private DownloadsManager() {
	}

	/**
	 * Null until init runs, and both download methods use it without a check, so calling them
	 * before init throws NullPointerException.
	 */
	private AQuery aQuery;

	public void init() {
		aQuery = new AQuery(ResourcesManager.getInstance()
				.getApplicationContext());
	}

	/**
	 * Any missing key throws JSONException, which prints the trace and sends no message, and a
	 * null response also sends nothing. The handler is therefore called only when every field
	 * parsed. Fields set before the failing key stay set in ResourcesManager.
	 */
	public void downloadMainResources(final Handler handler) {
		// Download main resources
		aQuery.ajax(ServiceUrlGenerator.getMainResourcesUrl(), JSONObject.class, new AjaxCallback<JSONObject>() {
	        @Override
	        public void callback(String url, JSONObject json, AjaxStatus status) 
	        {
	        	try {
		            if (json != null){
		            	// home - main page
		            	JSONArray homeMainTeaser = json.getJSONArray("home_mainteaser");
		            	ResourcesManager.getInstance().setHomeMainTeaser(homeMainTeaser);	
		        		// search - main page
		            	JSONArray searchTeaser = json.getJSONArray("search_teaser");
		            	ResourcesManager.getInstance().setSearchTeaser(searchTeaser);
		            	// default image
		            	String defaultImage = json.getString("default_image");
		            	ResourcesManager.getInstance().setDefaultImage(defaultImage);
		        		// about page content
		            	JSONObject about = json.getJSONObject("about_us");
		            	ResourcesManager.getInstance().setAboutTitle(about.getString("title"));
		            	ResourcesManager.getInstance().setAboutText(about.getString("text"));
		        		// privacy page content
		            	JSONObject privacy = json.getJSONObject("privacy");
		            	ResourcesManager.getInstance().setPrivacyTitle(privacy.getString("title"));
		            	ResourcesManager.getInstance().setPrivacyText(privacy.getString("text"));	
		            	// feedback options
		            	JSONArray feedbackOptions = json.getJSONArray("feedback_options");
		        		// Appends to the shared list without clearing it first, so each repeated
		        		// call adds another copy of every option.
		        		for (int i = 0; i < feedbackOptions.length(); i++) {
		        			JSONObject feedbackOption = feedbackOptions.getJSONObject(i);
		        			String key = feedbackOption.getString("key");
		        			String name = feedbackOption.getString("name");
		        			ResourcesManager.getInstance().getFeedbackOptions().add(new FeedbackOption(key, name));
		        		}
		        		// markers url
		                JSONArray markers = json.getJSONArray("mapmarkers");
		            	for(int i=0; i< markers.length(); i++){		            		
		            		String markerUrl = markers.getString(i);
		            		// Starts an AQuery cache fetch for each marker URL before recording
		            		// the URL in ResourcesManager.
		            		aQuery.cache(markerUrl, 1L);
		            		ResourcesManager.getInstance().getMarkers().add(markerUrl);
		            	}
		            	// The empty Message only signals that every resource above has been
		            	// stored.
		            	handler.dispatchMessage(new Message());
		            }
	        	} catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	        }
	    });
	}
	
	/**
	 * currentPage is the last page already loaded, and the request asks for currentPage+1; for
	 * example, 0 fetches page 1 and the bundle reports page_number 1. ResourcesManager must
	 * already hold a location, otherwise getLatitude throws NullPointerException before any
	 * request is made.
	 */
	public void downloadNewPage(final Handler handler, final int currentPage, final String keyword) {
		Location location = ResourcesManager.getInstance().getLocation();
		double lat = location.getLatitude();
		double lon = location.getLongitude();
		// Download new page
		aQuery.ajax(new ServiceUrlGenerator(keyword, lat, lon, currentPage+1).getUrl(), JSONObject.class, new AjaxCallback<JSONObject>() {
			
			@Override
	        public void callback(String url, JSONObject json, AjaxStatus status) 
	        {	        	
	        	ArrayList<Restaurant> places = new ArrayList<Restaurant>();	         			
	        	Bundle bundle = new Bundle();
	        	Message msg = new Message();
	        	
	            // A response yields ack 1 with page_number, count and the restaurant list; a null
	            // response, or one that lacks a field (JSONException), yields ack 0 only.
	            if (json != null){	
	            	try {
		            	long count = json.getLong("count");
		            	// A missing tracking_location throws here, before any restaurant is
		            	// parsed, so the handler receives ack 0 and no list.
		            	String trackingLocation = json.getString("tracking_location");	            	
		            	if (trackingLocation != null)
		            		ResourcesManager.getInstance().setTrackingLocation(trackingLocation);	          	
	            		JSONArray jsonArray = json.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {						
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							// Each restaurant is built from its own JSON text, and the list is put
							// into the bundle as parcelables.
							places.add(new Restaurant(jsonObject.toString()));
						}		            	
		            	bundle.putInt("ack", 1);
		            	bundle.putInt("page_number", currentPage+1);
		            	bundle.putLong("count", count);
		            	bundle.putParcelableArrayList("list", places);
		            	msg.setData(bundle);
		            	handler.dispatchMessage(msg);
	            	} catch (JSONException e) {
	            		e.printStackTrace();
	            		bundle.putInt("ack", 0);
	            		msg.setData(bundle);
	            		handler.dispatchMessage(msg);
	            	}
	            } else {
	            	bundle.putInt("ack", 0);
	            	msg.setData(bundle);
	            	handler.dispatchMessage(msg);
	            }
			}
		});
	}
	
}
