package com.bradalor.android.wiki.activity;

import android.content.Intent;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.map.MapFragment;
import com.bradalor.android.map.model.MarkerOptionsWrap;
import com.bradalor.android.map.model.MarkerWrap;
import com.bradalor.android.map.model.OnInfoWindowWrapClickListener;
import com.bradalor.android.model.wiki.Attraction;
import com.bradalor.android.model.wiki.DestinationWiki;
import com.bradalor.android.model.wiki.WikiPage;
import com.bradalor.android.model.wiki.WikiPageChild;
import com.bradalor.android.model.wiki.WikiSection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.json.JSONArray;

/**
 * Every attraction that the destination's wiki names, on one map. An info window opens the
 * attraction's page.
 */
@EActivity(R.layout.act_destination_attractions_map)
public class DestinationAllAttractionsMapActivity extends BaseBackActivity {

	@Extra
	long destinationId;
	@Extra
	String destinationName;

	MapFragment mMapFragment;

	@AfterViews
	void init() {
		getActionBar().setTitle(destinationName);
		mMapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// Markers are tagged with their Attraction in addMarkers; the click handler reads that tag
		// back.
		mMapFragment.getMap().setOnInfoWindowClickListener(new OnInfoWindowWrapClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				onWebInfoWindowClicked(mMapFragment.getMap().getMarkerWrap(marker));
			}

			@Override
			public void onWebInfoWindowClicked(MarkerWrap mw) {
				// A null wrap, or a tag that is not an Attraction, opens nothing.
				if (mw != null && mw.getTag() instanceof Attraction) {
					Intent intent = new Intent(DestinationAllAttractionsMapActivity.this, POIDetailActivity.class);
					// POIDetailActivity reads the attraction under the "id" extra.
					intent.putExtra("id", ((Attraction) mw.getTag()).getId());
					startActivity(intent);
				}
			}
		});
		requests.put(System.currentTimeMillis(), BradaLorClient.getDestinationWiki(new ResponseCallback<DestinationWiki>(getApplicationContext()) {
			@Override
			public void onSuccess(JSONArray json, List<DestinationWiki> response) {
				super.onSuccess(json, response);
				addMarkers(response);
			}
		}, destinationId));
	}

	/**
	 * Places a marker for every attraction that has both coordinates, walking wiki, page, child
	 * and section; a null list at any level is skipped. The coordinates are strings and must parse
	 * as numbers.
	 */
	void addMarkers(List<DestinationWiki> wikis) {
		LatLngBounds.Builder bounds = LatLngBounds.builder();
		boolean any = false;
		for (DestinationWiki wiki : wikis) {
			if (wiki.getPages() == null) {
				continue;
			}
			for (WikiPage page : wiki.getPages()) {
				if (page.getChildren() == null) {
					continue;
				}
				for (WikiPageChild child : page.getChildren()) {
					if (child.getSections() == null) {
						continue;
					}
					for (WikiSection section : child.getSections()) {
						if (section.getAttractions() == null) {
							continue;
						}
						for (Attraction attraction : section.getAttractions()) {
							if (attraction.getLat() == null || attraction.getLng() == null) {
								continue;
							}
							LatLng ll = new LatLng(Double.parseDouble(attraction.getLat()), Double.parseDouble(attraction.getLng()));
							MarkerWrap marker = mMapFragment.getMap().addMarker(
									new MarkerOptionsWrap(new MarkerOptions().position(ll).title(attraction.getName())));
							marker.setInfoWindowClickable(true);
							// The tag is what the info window click reads back to find the
							// attraction.
							marker.setTag(attraction);
							bounds.include(ll);
							any = true;
						}
					}
				}
			}
		}
		// LatLngBounds.Builder.build() throws when no point was included, so the camera moves only
		// if at least one marker was placed.
		if (any) {
			mMapFragment.getMap().moveCameraPosition(bounds.build(), 100);
		}
	}
}
