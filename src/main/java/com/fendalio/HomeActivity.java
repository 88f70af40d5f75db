/*
 * Shows a side drawer beside a content frame whose fragment changes with the drawer row picked.
 * onCreate puts HomeFragment in the frame on first creation and shows a dialog when
 * ServiceLocation reports no usable provider. selectItem clears the fragment back stack before
 * placing another section above Home, so at most one section sits above it. The action bar's home
 * button opens and closes the drawer, and its search item starts SearchActivity.
 */
package com.fendalio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fendalio.core.DefaultFragmentActivity;
import com.fendalio.managers.ServiceLocation;
import com.fendalio.search.SearchActivity;
import com.fendalio.side.AboutFragment;
import com.fendalio.side.HomeFragment;
import com.fendalio.side.InfoPrivacyFragment;
import com.fendalio.side.NewRestaurantFragment;
import com.fendalio.side.SettingsFragment;
import com.fendalio.util.DialogFactory;
import com.fendalio.util.DialogType;

/**
 * Hosts the home list and the side menu sections. Home stays at the bottom of the back stack, so
 * Back from any other section returns to it.
 */
public class HomeActivity extends DefaultFragmentActivity {

	private DrawerLayout drawerLayout;
	private ListView drawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// Turns on the home button that onOptionsItemSelected uses to toggle the drawer.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		// Rows come from the side_menu string array in order, so that order must match the
		// positions selectItem switches on.
		drawerList.setAdapter(new SimpleTextFontArrayAdapter(this, getResources().getStringArray(R.array.side_menu), "fontawesome-webfont.ttf"));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});

		// On recreation the fragment manager restores the frame's fragment itself; adding again
		// would put a second HomeFragment over it.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new HomeFragment()).commit();

		if (!ServiceLocation.getInstance().checkProviders())
			DialogFactory.buildDialog(DialogType.NO_LOCATION).show(getSupportFragmentManager(), "no_location_dialog");
	}

	/**
	 * Row 0 returns to Home; the other rows show their section above it.
	 */
	private void selectItem(int position) {
		Fragment fragment = null;
		// Row 0 and any position outside 1 to 4 leave fragment null, so only the pop below runs.
		switch (position) {
		case 1:
			fragment = new NewRestaurantFragment();
			break;
		case 2:
			fragment = new SettingsFragment();
			break;
		case 3:
			fragment = new InfoPrivacyFragment();
			break;
		case 4:
			fragment = new AboutFragment();
			break;
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		// Pops every back-stack entry, leaving the HomeFragment that was added without
		// addToBackStack; picking row 2 and then row 4 thus leaves one entry, and one Back reaches
		// Home.
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		if (fragment != null)
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();

		// Runs for every row, row 0 included.
		drawerLayout.closeDrawer(drawerList);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (drawerLayout.isDrawerOpen(drawerList))
				drawerLayout.closeDrawer(drawerList);
			else
				drawerLayout.openDrawer(drawerList);
			return true;

		case R.id.menu_search:
			startActivity(new Intent(this, SearchActivity.class));
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.ab_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
