/*
 * Hosts a trip-note fragment in a container built in code. Id, count and name from the intent are
 * passed on with the fixed type 2, and the fragment is added only on a fresh start because the
 * fragment manager restores it after recreation.
 */
package com.bradalor.android.destination;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.destination.fragment.DestinationTripNoteFragment;

public class DestinationTripNoteActivity extends BaseBackActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FrameLayout contentLayout = new FrameLayout(this);
		// The fragment transaction below targets this same id, so the two values must match.
		contentLayout.setId(0x00003001);
		setContentView(contentLayout);
		
		DestinationTripNoteFragment tripNoteFragment = new DestinationTripNoteFragment();
		Bundle arguments = new Bundle();
		arguments.putLong("id", getIntent().getLongExtra("id", 0l));
		arguments.putInt("count", getIntent().getIntExtra("count", 0));
		arguments.putString("name", getIntent().getStringExtra("name"));
		arguments.putInt("type", 2);
		
		tripNoteFragment.setArguments(arguments);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(0x00003001, tripNoteFragment).commit();
		}
	}
	
}
