/*
 * Shows a privacy-mode checkbox and saves its state whenever the fragment pauses. The checkbox
 * starts from the SettingsManager singleton. Saving writes both that singleton and the
 * "manual_privacy_mode" key in the private "app_settings" preferences.
 */
package com.fendalio.side;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.fendalio.R;
import com.fendalio.core.DefaultFragment;
import com.fendalio.managers.SettingsManager;

public class SettingsFragment extends DefaultFragment{
	
	private SharedPreferences.Editor editor;
	private CheckBox privacyModeCheckBox;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		
		SharedPreferences settings = getSherlockActivity().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
		// The editor is kept for saveSettings, so onPause relies on onCreateView having run first.
		editor = settings.edit();
		
		privacyModeCheckBox = (CheckBox)view.findViewById(R.id.cb_privacy_mode);
		
		if(SettingsManager.getInstance().isManualPrivacyMode()){
			privacyModeCheckBox.setChecked(true);
		}
		
		return view;
	}
	
	private void saveSettings(){
		boolean isPrivacyMode = privacyModeCheckBox.isChecked();
		SettingsManager.getInstance().setManualPrivacyMode(isPrivacyMode);
		
		editor.putBoolean("manual_privacy_mode", isPrivacyMode);
		
		// commit writes synchronously, so the value is stored before onPause returns.
		editor.commit();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		saveSettings();
	}
	
}
