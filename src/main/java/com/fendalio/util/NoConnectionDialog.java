/*
 * Dialog telling the user that no data connection is available, built on the shared warning
 * layout. Its cancel button finishes the host activity. Its configure button opens the system data
 * roaming settings and then finishes the activity as well.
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

public class NoConnectionDialog extends DefaultAlertDialog{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.default_warning_dialog, container);

		AQuery aQuery = new AQuery(view);
		aQuery.id(R.id.tv_title).text(getString(R.string.no_connection_enabled));
		aQuery.id(R.id.button_1).text(getString(R.string.cancel)).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSherlockActivity().finish();
			}
		});
		aQuery.id(R.id.button_2).text(getString(R.string.configures)).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity is finished straight after the settings screen is started instead
				// of waiting for the user to come back.
				startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
				getSherlockActivity().finish();
			}
		});
		
		return view;
	}

}
