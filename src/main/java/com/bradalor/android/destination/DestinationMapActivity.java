package com.bradalor.android.destination;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.map.MapFragment;
import com.bradalor.android.map.model.MarkerWrap;
import com.bradalor.android.map.model.OnInfoWindowWrapClickListener;
import com.bradalor.android.map.model.OnMarkerWrapClickListener;
import com.bradalor.android.model.DestinationDetail;
import com.bradalor.android.utils.MapUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import org.json.JSONArray;

/**
 * The places of a destination ("id", "name") on the map, or with "MAP_TYPE" 2 those of an album
 * (guide); a place's info window opens its page.
 */
public class DestinationMapActivity extends BaseBackActivity {

	public static final int MAP_TYPE_ALBUM = 2;

	MapFragment mapFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_destination_map);
		getActionBar().setTitle(getIntent().getStringExtra("name"));
		mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMap().setUseDefaultLocationFirst(false);
		mapFragment.getMap().setOnMarkerClickListener(new OnMarkerWrapClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				return false;
			}

			@Override
			public void onMarkerWrapClick(MarkerWrap mw) {
				// A marker click only opens its info window.
				mapFragment.getMap().showInfoWindow(mw);
			}
		});
		mapFragment.getMap().setOnInfoWindowClickListener(new OnInfoWindowWrapClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				onWebInfoWindowClicked(mapFragment.getMap().getMarkerWrap(marker));
			}

			@Override
			public void onWebInfoWindowClicked(MarkerWrap mw) {
				// Only markers added here carry a DestinationDetail tag; any other info window
				// click does nothing.
				if (mw != null && mw.getTag() instanceof DestinationDetail) {
					DestinationDetail place = (DestinationDetail) mw.getTag();
					Intent intent = new Intent(DestinationMapActivity.this, POIDetailActivity.class);
					intent.putExtra("id", place.getId());
					intent.putExtra("name", place.getCnName());
					intent.putExtra("attraction_type", place.getAttractioType());
					startActivity(intent);
				}
			}
		});
		loadData();
	}

	private void loadData() {
		long id = getIntent().getLongExtra("id", 0);
		// MAP_TYPE defaults to 1. For example, id 42 gives "destinations/locations/42.json", or
		// with MAP_TYPE 2 "guides/locations/42.json".
		String url = (getIntent().getIntExtra("MAP_TYPE", 1) == MAP_TYPE_ALBUM ? "guides" : "destinations") + "/locations/" + id + ".json";
		requests.put(System.currentTimeMillis(), BradaLorClient.getDestinationDetail(url, new ResponseCallback<DestinationDetail>() {
			@Override
			public void onSuccess(JSONArray json, List<DestinationDetail> response) {
				super.onSuccess(json, response);
				// A reply arriving after the screen has started finishing adds no markers.
				if (response != null && !isFinishing()) {
					addMarkers(response);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
			}
		}));
	}

	private void addMarkers(List<DestinationDetail> places) {
		LatLngBounds.Builder builder = LatLngBounds.builder();
		boolean hasPoint = false;
		for (DestinationDetail place : places) {
			// A place missing either coordinate gets no marker. Non-numeric text would make
			// parseDouble throw.
			if (TextUtils.isEmpty(place.getLat()) || TextUtils.isEmpty(place.getLng())) {
				continue;
			}
			LatLng point = new LatLng(Double.parseDouble(place.getLat()), Double.parseDouble(place.getLng()));
			builder.include(point);
			hasPoint = true;
			MarkerWrap mw = mapFragment.getMap().addMarker(new MarkerOptions().position(point).title(place.getCnName()));
			mw.setInfoWindowClickable(true);
			mw.setTag(place);
		}
		// Building bounds with no point included throws, so the camera moves only when at least
		// one marker was added.
		if (hasPoint) {
			LatLngBounds bound = builder.build();
			int width = getResources().getDisplayMetrics().widthPixels;
			int height = getResources().getDisplayMetrics().heightPixels;
			// The camera centers on the bounds, then takes a zoom that fits them on the screen's
			// pixel size.
			mapFragment.getMap().moveCameraPosition(bound.getCenter());
			mapFragment.getMap().setCameraZoomLevel(MapUtils.getZoomLevelInSizeFromLatLngBunds(width, height, bound));
		}
	}
}
