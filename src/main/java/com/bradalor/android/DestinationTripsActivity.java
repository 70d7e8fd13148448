/*
 * Hosts a FeaturedFragment that lists trips for either one destination or one month, chooses the
 * mode from the launching intent and takes the screen title from its "title" extra.
 */
package com.bradalor.android;

import android.os.Bundle;

import com.bradalor.android.frag.FeaturedFragment;
import com.bradalor.android.model.Destination;

public class DestinationTripsActivity extends BaseBackActivity {

	FeaturedFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_destination_trips);
		fragment = new FeaturedFragment();
		Bundle args = new Bundle();
		
		Destination destination = getIntent().getParcelableExtra("destination");
		// With a destination extra, the fragment gets TYPE_DESTINATION and that destination.
		// Otherwise it gets TYPE_MONTH and the "month" extra, which defaults to 1 when absent.
		if (destination != null) {
			args.putInt("type", FeaturedFragment.TYPE_DESTINATION);
			args.putParcelable("destination", destination);
		} else {
			args.putInt("type", FeaturedFragment.TYPE_MONTH);
			args.putInt("month", getIntent().getIntExtra("month", 1));
		}
		
		fragment.setArguments(args);
		// Only a fresh start adds the fragment. After recreation the manager has already restored
		// it, so the field points at that instance and the one just built is discarded.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.destination_trips_frag_container, fragment)
					.commit();
		} else {
			fragment = (FeaturedFragment) getSupportFragmentManager()
					.findFragmentById(R.id.destination_trips_frag_container);
		}
		setTitle(getIntent().getStringExtra("title"));

	}

}
