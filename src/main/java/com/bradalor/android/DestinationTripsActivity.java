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
		// With a destination extra, the fragment gets type 2 and that destination. Otherwise it
		// gets type 3 and the "month" extra, which defaults to 1 when absent.
		if (destination != null) {
			args.putInt("type", 2);
			args.putParcelable("destination", destination);
		} else {
			args.putInt("type", 3);
			args.putInt("month", getIntent().getIntExtra("month", 1));
		}
		
		fragment.setArguments(args);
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
