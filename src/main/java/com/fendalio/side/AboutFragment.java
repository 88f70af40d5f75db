/*
 * Shows the about screen: it inflates the about layout and fills its title and text views with
 * strings from the ResourcesManager singleton, parsed as HTML so their markup is rendered as
 * styled text.
 */
package com.fendalio.side;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.fendalio.R;
import com.fendalio.core.DefaultFragment;
import com.fendalio.managers.ResourcesManager;

public class AboutFragment extends DefaultFragment {

	public AboutFragment() {
		super();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_about, container, false);
		
		AQuery aQuery = new AQuery(getSherlockActivity());
		
		// The views are looked up in the freshly inflated view because it is not attached to the
		// activity yet, so the activity-rooted AQuery could not find them by id alone.
		aQuery.id(view.findViewById(R.id.tv_title)).text(Html.fromHtml(ResourcesManager.getInstance().getAboutTitle()));
		aQuery.id(view.findViewById(R.id.tv_text)).text(Html.fromHtml(ResourcesManager.getInstance().getAboutText()));
		
		return view;
		
	}

}
