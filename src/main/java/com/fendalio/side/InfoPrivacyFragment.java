package com.fendalio.side;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.fendalio.R;
import com.fendalio.core.DefaultFragment;
import com.fendalio.managers.ResourcesManager;

import java.util.Calendar;

public class InfoPrivacyFragment extends DefaultFragment {
	
	public InfoPrivacyFragment() {
		
		super();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment host adds the returned view to the container
		// itself.
		View view = inflater.inflate(R.layout.fragment_info_privacy, container, false);
		
		// Set company info
		AQuery aQuery = new AQuery(getSherlockActivity());
		
		// Each entry is found by its own id first and then tv_title and tv_text inside it, because
		// all four entries share those inner ids.
		aQuery.id(view.findViewById(R.id.infoprivacy_company).findViewById(R.id.tv_title)).text(getString(R.string.app_name));
		aQuery.id(view.findViewById(R.id.infoprivacy_company).findViewById(R.id.tv_text)).text("\u00a9 " + Calendar.getInstance().get(Calendar.YEAR) + " " + getString(R.string.app_company_name));
		
		// Set version
		aQuery.id(view.findViewById(R.id.infoprivacy_version).findViewById(R.id.tv_title)).text(getString(R.string.version));
		// The version text comes from ResourcesManager rather than from a string resource.
		aQuery.id(view.findViewById(R.id.infoprivacy_version).findViewById(R.id.tv_text)).text(ResourcesManager.getInstance().getAppVersion());
		
		// Set debug
		aQuery.id(view.findViewById(R.id.infoprivacy_debug).findViewById(R.id.tv_title)).text(getString(R.string.debug));
		aQuery.id(view.findViewById(R.id.infoprivacy_debug).findViewById(R.id.tv_text)).text(getString(R.string.debug_description));
		
		// Set privacy
		aQuery.id(view.findViewById(R.id.infoprivacy_tos).findViewById(R.id.tv_title)).text(getString(R.string.tos));
		aQuery.id(view.findViewById(R.id.infoprivacy_tos).findViewById(R.id.tv_text)).text(getString(R.string.tos_description));
		
		// Set click events
		
		aQuery.id(view.findViewById(R.id.infoprivacy_debug)).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opens the diagnostics screen with its location, display and version details.
				startActivity(new Intent(getSherlockActivity(), DebugActivity.class));
				
			}
			
		});
		
		aQuery.id(view.findViewById(R.id.infoprivacy_tos)).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Opens the privacy text screen, which has its own back handling.
				startActivity(new Intent(getSherlockActivity(), DisplayPrivacyActivity.class));
				
			}
			
		});
		
		return view;
		
	}
		
}
