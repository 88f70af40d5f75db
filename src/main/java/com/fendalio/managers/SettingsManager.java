/*
 * Singleton for device and user settings. init reads the default locale's language, the screen
 * density from the application context held in ResourcesManager, and the manual privacy flag from
 * the "app_settings" shared preferences, so it must run after ResourcesManager.init. Auto privacy
 * mode starts false, and ServiceLocation switches it on when no location provider gives a
 * position. The setters change only memory, and nothing here writes back to preferences.
 */
package com.fendalio.managers;

import android.content.Context;

import java.util.Locale;

public class SettingsManager {

	private static SettingsManager instance = new SettingsManager();

	public static SettingsManager getInstance() {
		if (instance == null) {
			instance = new SettingsManager();
		}
		return instance;
	}

	private SettingsManager() {
	}
	
	private String language;
	private float displayDensity;
	private boolean autoPrivacyMode = false;
	private boolean manualPrivacyMode;
	
	public void init() {
		this.language = Locale.getDefault().getLanguage();
		this.displayDensity = ResourcesManager.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;	
		// Reads false when the key has never been stored.
		this.manualPrivacyMode = ResourcesManager.getInstance().getApplicationContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE).getBoolean("manual_privacy_mode", false);
	}
	
	public String getLanguage() {
		return this.language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public float getDisplayDensityNumber() {
		return this.displayDensity;
	}
	
	/**
	 * Maps exact density factors to bucket names; for example, 1.5 gives "hdpi". Any other factor,
	 * such as 2.625 or 0 before init, falls through to the empty string.
	 */
	public String getDisplayDensity() {
		// returns value based on the natural density of the screen
		if(this.displayDensity == 0.75)
			return "ldpi";
		if(this.displayDensity == 1.0)
			return "mdpi"; 
		if(this.displayDensity == 1.5)
			return "hdpi"; 
		if(this.displayDensity == 2.0)
			return "xhdpi"; 
		if(this.displayDensity == 3.0)
			return "xxhdpi"; 
		if(this.displayDensity == 4.0)
			return "xxxhdpi";
		return "";
	}
	
	
	public boolean isAutoPrivacyMode() {
		return autoPrivacyMode;
	}
	public void setAutoPrivacyMode(boolean autoPrivacyMode) {
		this.autoPrivacyMode = autoPrivacyMode;
	}
	
	public boolean isManualPrivacyMode() {
		return manualPrivacyMode;
	}
	public void setManualPrivacyMode(boolean manualPrivacyMode) {
		this.manualPrivacyMode = manualPrivacyMode;
	}
	
	
	
}
