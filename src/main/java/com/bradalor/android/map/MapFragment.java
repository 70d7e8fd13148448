package com.bradalor.android.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;

/**
 * Hosts a MapView and hands out its Map; the view follows the fragment's lifecycle.
 */
public class MapFragment extends Fragment {
	MapView mMapView;
	Map mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		mMapView = new MapView(getActivity());
		mMapView.onCreate(savedInstanceState);
		mMap = new Map(getActivity(), mMapView.getMap());
		return mMapView;
	}

	public Map getMap() {
		return mMap;
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
	}
}
