/*
 * Shows the recommended plans of a destination: the title is formatted with the name extra, and a
 * PlanListFragment is given isRecommend true and the destination id (0 if absent). The fragment is
 * added only on a fresh start, since after recreation the fragment manager restores the one
 * already there.
 */
package com.bradalor.android.destination;

import android.os.Bundle;
import android.view.MenuItem;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.destination.fragment.PlanListFragment;

public class DestinationPlanListActivity extends BaseBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_destination_plan_list_layout);
		
		String name = getIntent().getStringExtra("name");
		getActionBar().setTitle(String.format(getResources().getString(R.string.plan_list_title), name));
		
		PlanListFragment fragment = new PlanListFragment();
		Bundle args = new Bundle();
		args.putBoolean("isRecommend", true);
		args.putLong("id", getIntent().getLongExtra("id", 0));
		fragment.setArguments(args);
		
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==android.R.id.home){
			onBackPressed();
		
		}
		return super.onOptionsItemSelected(item);
	}
}
