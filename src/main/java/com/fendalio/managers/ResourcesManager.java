/*
 * Process-wide singleton holding shared state: the application context set by init, the current
 * location, and server content that DownloadsManager fills in. That content is the teasers, the
 * default image, the about and privacy texts, the feedback options and the marker URLs.
 * DownloadsManager and SettingsManager read the context from here, so init must run before their
 * own init methods. The list getters return the live lists, and callers add to them directly.
 */
package com.fendalio.managers;

import android.content.Context;
import android.location.Location;

import com.fendalio.core.FeedbackOption;

import java.util.ArrayList;

import org.json.JSONArray;

public class ResourcesManager {

	private static ResourcesManager instance = new ResourcesManager();

	public static ResourcesManager getInstance() {
		if (instance == null) {
			instance = new ResourcesManager();
		}
		return instance;
	}

	private ResourcesManager() {
	}

	/**
	 * Set to true by init; after that, only setAlive changes it.
	 */
	private boolean isAlive;
	private Context applicationContext;
	private String appVersion;
	
	/**
	 * Null until setLocation is called; ServiceLocation sets it on each new fix, and
	 * downloadNewPage reads it without a null check.
	 */
	private Location location;
	private String trackingLocation;
	private JSONArray homeMainTeaser;
	private JSONArray searchTeaser;
	private String defaultImage;
	private String aboutTitle;
	private String aboutText;
	private String privacyTitle;
	private String privacyText;
	
	/**
	 * Both lists are created once and never replaced or cleared here, so anything appended through
	 * the getters stays for the life of the process.
	 */
	private ArrayList<FeedbackOption> feedbackOptions = new ArrayList<FeedbackOption>();
	private ArrayList<String> markersUrl = new ArrayList<String>();
	
	/**
	 * Starts true; only setReloadListsWithGeo changes it.
	 */
	private boolean reloadListsWithGeo = true;
	
	public void init(Context applicationContext) {
		this.applicationContext = applicationContext;
		this.isAlive = true;
	}

	public boolean isAlive() {
		return isAlive;
	}
	public void setAlive(boolean isAlive) {
		this.isAlive = isAlive;
	}
	
	public Context getApplicationContext() {
		return this.applicationContext;
	}
	
	public String getAppVersion() {
		return this.appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	
	public String getTrackingLocation() {
		return trackingLocation;
	}
	public void setTrackingLocation(String trackingLocation) {
		this.trackingLocation = trackingLocation;
	}
	
	public JSONArray getHomeMainTeaser() {
		return homeMainTeaser;
	}
	public void setHomeMainTeaser(JSONArray homeMainteaser) {
		this.homeMainTeaser = homeMainteaser;
	}
	
	public JSONArray getSearchTeaser() {
		return searchTeaser;
	}
	public void setSearchTeaser(JSONArray searchTeaser) {
		this.searchTeaser = searchTeaser;
	}
	
	public String getDefaultImage() {
		// Maps null to an empty string, so callers never receive null, even before the main
		// resources have arrived.
		return (this.defaultImage != null ? this.defaultImage: "");
	}
	public void setDefaultImage(String url) {
		this.defaultImage = url;
	}
	
	
	
	
	/**
	 * FEEDBACK OPTIONS
	 * @return feedbackOptions
	 */
	public ArrayList<FeedbackOption> getFeedbackOptions() {
		// Returns the live list rather than a copy, so additions made by DownloadsManager are seen
		// by every reader.
		return feedbackOptions;
	}

	/**
	 * MARKERS
	 * @return markersUrl
	 */
	public ArrayList<String> getMarkers() {
		return markersUrl;
	}
	
	/**
	 * ABOUT
	 * @return aboutTitle
	 */
	public String getAboutTitle() {
		return aboutTitle;
	}	
	/**
	 * @param aboutTitle the aboutTitle to set
	 */
	public void setAboutTitle(String aboutTitle) {
		this.aboutTitle = aboutTitle;
	}
	/**
	 * @return aboutText
	 */
	public String getAboutText() {
		return aboutText;
	}
	/**
	 * @param aboutText the aboutText to set
	 */
	public void setAboutText(String aboutText) {
		this.aboutText = aboutText;
	}
	
	/**
	 * PRIVACY
	 * @return privacyTitle
	 */
	public String getPrivacyTitle() {
		return privacyTitle;
	}
	/**
	 * @param privacyTitle the privacyTitle to set
	 */
	public void setPrivacyTitle(String privacyTitle) {
		this.privacyTitle = privacyTitle;
	}
	/**
	 * @return privacyText
	 */
	public String getPrivacyText() {
		return privacyText;
	}
	/**
	 * @param privacyText the privacyText to set
	 */
	public void setPrivacyText(String privacyText) {
		this.privacyText = privacyText;
	}
	public boolean isReloadListsWithGeo() {
		return reloadListsWithGeo;
	}
	public void setReloadListsWithGeo(boolean reloadListsWithGeo) {
		this.reloadListsWithGeo = reloadListsWithGeo;
	}
	
	
	
}
