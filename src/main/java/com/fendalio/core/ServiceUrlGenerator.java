/*
 * Builds the query URL for the restaurant search and detail service. It combines the fields set by
 * each constructor with settings read when the URL is built. getUrl adds each optional parameter
 * only when its field differs from the unset default, then always appends language, os, version
 * and density. The static getMainResourcesUrl builds a separate URL from language and density
 * alone.
 */
package com.fendalio.core;

import com.fendalio.managers.ResourcesManager;
import com.fendalio.managers.SettingsManager;

public class ServiceUrlGenerator {
	/**
	 * Unset defaults are null strings, nid -1 and page 1; these values are left out of the query.
	 */
	private String keyword = null;
	private int nid = -1;
	private String location = null;
	private String rankby = null;
	private int page = 1;
	private int limit = 30;
    private String view = "full";
    private int privacyMode = 0;
	
	/** Get the url of the service "Nearby restaurants Search". */
	public ServiceUrlGenerator(double lat, double lng) {
		setLocation(lat, lng);
	}
	
	/** Get the url of the service "Nearby restaurants Search". */
	public ServiceUrlGenerator(double lat, double lng, int page) {
		this.page = page;
		setLocation(lat, lng);
	}

	/** Get the url of the service "Restaurant Details". */
	public ServiceUrlGenerator(int nid, double lat, double lng) {
		this.nid = nid;
		// A details request asks for a single result.
		this.limit = 1;
		setLocation(lat, lng);
	}

	/** Get the url of the service "Nearby restaurants Search With Keyword". */
	public ServiceUrlGenerator(String keyword, double lat, double lng) {
		this.keyword = keyword;
		setLocation(lat, lng);
	}

	/** Get the url of the service "Nearby restaurants Search With Keyword". */
	public ServiceUrlGenerator(String keyword, double lat, double lng, int page) {
		this.keyword = keyword;
		setLocation(lat, lng);
		this.page = page;
	}

	/**
	 * For example, with a page of 2, no keyword and privacy off, the query reads
	 * location=lat,lng&page=2&limit=30&view=full, followed by the always-sent parameters.
	 */
	public String getUrl() {
		String result = "";
        // Privacy settings are read on every call, so a change takes effect on the next URL
        // without rebuilding the object.
        checkSettings();
		
		if (keyword != null)
			result += "&keyword=" + keyword;
		
		if (nid > 0)
			result += "&nid=" + nid;
		
		// In privacy mode, location is withheld and privacymode=1 is sent in its place.
		if (location != null && privacyMode != 1)
			result += "&location=" + location;
		
		if (rankby != null)
			result += "&rankby=" + rankby;
		
		if (page > 1)
			result += "&page=" + page;
		
		if (limit > 0)
			result += "&limit=" + limit;

        if (view != null)
            result += "&view=" + view;

        if (privacyMode > 0)
            result += "&privacymode=" + privacyMode;

        // These parameters are always appended, so result always starts with an '&' for the
        // substring below to remove.
        result += "&language=" + SettingsManager.getInstance().getLanguage();
        result += "&os=android";
        result += "&version=" + ResourcesManager.getInstance().getAppVersion();
        result += "&density=" + SettingsManager.getInstance().getDisplayDensity();
		
		// Drop the leading '&'
		return "http://www.food-guide.example/api/restaurants?" + result.substring(1);
	}

    public static String getMainResourcesUrl() {
        String result = "";
        result += "http://www.food-guide.example/api/restaurants-app";
        result += "?";
        result += "language=" + SettingsManager.getInstance().getLanguage();
        result += "&density=" + SettingsManager.getInstance().getDisplayDensity();
        return result;
    }

    private void checkSettings() {
        if (SettingsManager.getInstance().isAutoPrivacyMode() || SettingsManager.getInstance().isManualPrivacyMode())
            privacyMode = 1;
        else
            privacyMode = 0;
    }
	
	private void setLocation(double lat, double lng) {
		// Uses Java's default double text, so 48.1 and 11.5 give "48.1,11.5".
		location = lat + "," + lng;
	}
}
