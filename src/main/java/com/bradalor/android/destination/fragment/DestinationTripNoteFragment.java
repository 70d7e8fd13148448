/*
 * Builds a Destination from the fragment arguments "id", "name" and "count", hands it to the
 * inherited setFragmentType with type 2, then refreshes the inherited contents.
 */
package com.bradalor.android.destination.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.bradalor.android.frag.FeaturedFragment;
import com.bradalor.android.model.Destination;

public class DestinationTripNoteFragment extends FeaturedFragment {

    public DestinationTripNoteFragment() {
    }

    /**
     * Overridden without calling super, so this fragment adds no items to the options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must be non-null here; absent keys give 0, null and 0.
        long destinationId = getArguments().getLong("id");
        String destinationName = getArguments().getString("name");
        int count = getArguments().getInt("count");
        Destination destination = new Destination();
        destination.setId(destinationId);
        destination.setName(destinationName);
        destination.setDestinationTripsCount(count);
        setFragmentType(2, destination);
        refreshContents();
    }
}
