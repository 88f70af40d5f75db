/*
 * Dialog warning that GPS or network location is off, using the same warning layout as the
 * connection dialog. Its configure button opens the system location source settings. Its next
 * button dismisses the dialog and leaves the host activity running.
 */
package com.fendalio.util;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.fendalio.R;

public class NoLocationDialog extends DefaultAlertDialog{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.default_warning_dialog, container);

		AQuery aQuery = new AQuery(view);
		aQuery.id(R.id.tv_title).text(getString(R.string.gps_network_not_enabled));
		aQuery.id(R.id.button_1).text(getString(R.string.configures)).clicked(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Nothing is finished or dismissed here, so the dialog is still shown when the
				// user returns from settings.
				startActivity(myIntent);
			}
		});
		aQuery.id(R.id.button_2).text(getString(R.string.next)).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return view;
	}
}
