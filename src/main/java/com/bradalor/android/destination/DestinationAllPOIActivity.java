package com.bradalor.android.destination;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.destination.fragment.DestinationPOIListFragment;

/**
 * All places of a destination ("id", "name"): tabs for its attractions, restaurants and activities
 * (DestinationPOIListFragment types 0, 1, 2); the map item shows them on the map.
 */
public class DestinationAllPOIActivity extends BaseBackActivity implements ActionBar.TabListener {

	/**
	 * This order is the tab positions, and a position is passed on as the list type: 0
	 * attractions, 1 restaurants, 2 activities.
	 */
	private static final int[] TAB_TITLES = { R.string.poi_attractions, R.string.poi_restaurants, R.string.poi_activities };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_destination_country);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(getIntent().getStringExtra("name"));
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (int title : TAB_TITLES) {
			// Adding the first tab selects it, which calls onTabSelected and shows the first list.
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		DestinationPOIListFragment fragment = new DestinationPOIListFragment();
		Bundle arguments = new Bundle();
		arguments.putLong("id", getIntent().getLongExtra("id", 0));
		arguments.putInt("type", tab.getPosition());
		fragment.setArguments(arguments);
		// Replace keeps only one list. Each selection builds a new fragment, so a list's scroll
		// position is not kept between tabs.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.destination_poi_locate, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.map_menu_item) {
			Intent intent = new Intent(this, DestinationMapActivity.class);
			// The map gets the same id and name as this screen.
			intent.putExtra("id", getIntent().getLongExtra("id", 0));
			intent.putExtra("name", getIntent().getStringExtra("name"));
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
