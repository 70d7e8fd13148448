package com.bradalor.android.wiki.activity;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.model.Destination;
import com.bradalor.android.model.DestinationCategory;
import com.bradalor.android.wiki.fragment.DestinationFragment;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.json.JSONArray;

/**
 * The toolbox's destination picker: the destinations of every category, each with its places to
 * pick from (DestinationFragment).
 */
@EActivity(R.layout.act_destination_country_picker)
public class DestinationCountryActivity extends BaseBackActivity {

	@AfterViews
	void init() {
		getActionBar().setTitle(R.string.chest_pick_destination);
		final DestinationFragment fragment = (DestinationFragment) getSupportFragmentManager().findFragmentById(R.id.destination_fragment);
		requests.put(System.currentTimeMillis(), BradaLorClient.getDestinations(new ResponseCallback<DestinationCategory>(getApplicationContext()) {
			@Override
			public void onSuccess(JSONArray json, List<DestinationCategory> response) {
				super.onSuccess(json, response);
				// The categories are flattened: the fragment gets every destination in category
				// order, and a category with a null list adds nothing.
				ArrayList<Destination> destinations = new ArrayList<Destination>();
				for (DestinationCategory category : response) {
					if (category.getDestinations() != null) {
						destinations.addAll(category.getDestinations());
					}
				}
				// An empty response gives the fragment an empty list.
				fragment.setDestinationCategoryList(destinations);
			}
		}));
	}
}
