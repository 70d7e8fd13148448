package com.bradalor.android.map;

import android.content.Context;
import android.location.Location;

import com.bradalor.android.map.model.MarkerOptionsWrap;
import com.bradalor.android.map.model.MarkerWrap;
import com.bradalor.android.map.model.OnInfoWindowWrapClickListener;
import com.bradalor.android.map.model.OnMarkerWrapClickListener;
import com.bradalor.android.map.model.PolylineWrap;
import com.bradalor.android.utils.LocationUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;

/**
 * The app's map: a native Google map whose markers are kept as MarkerWraps, so listeners and
 * info windows deal with the wraps and their tags.
 */
public class Map {
	Context mContext;
	GoogleMap mGoogleMap;
	/**
	 * Each marker added through addMarker is recorded here; clear() empties it together with the
	 * map.
	 */
	HashMap<Marker, MarkerWrap> mMarkerWraps = new HashMap<Marker, MarkerWrap>();

	public Map(Context context, GoogleMap googleMap) {
		mContext = context;
		mGoogleMap = googleMap;
	}

	public boolean isMapNative() {
		// False when the MapView gave no GoogleMap; the other calls need a native map.
		return mGoogleMap != null;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mGoogleMap.getUiSettings().setZoomControlsEnabled(enabled);
	}

	/**
	 * When set, the camera goes at once to the device's last known location, if there is one.
	 */
	public void setUseDefaultLocationFirst(boolean useDefaultLocation) {
		if (useDefaultLocation) {
			Location location = new LocationUtil(mContext, null).getLastKnownLocation();
			if (location != null) {
				moveCameraPosition(new LatLng(location.getLatitude(), location.getLongitude()));
			}
		}
	}

	public void setOnMapLoadedCallback(GoogleMap.OnMapLoadedCallback callback) {
		mGoogleMap.setOnMapLoadedCallback(callback);
	}

	public void setOnMarkerClickListener(final OnMarkerWrapClickListener listener) {
		mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				MarkerWrap mw = getMarkerWrap(marker);
				// Markers added to the GoogleMap directly have no wrap and skip onMarkerWrapClick,
				// but onMarkerClick is still asked; returning true there stops the default
				// centring and info window.
				if (mw != null) {
					listener.onMarkerWrapClick(mw);
				}
				return listener.onMarkerClick(marker);
			}
		});
	}

	/**
	 * Taps on the info window of a marker that is not info-window clickable are not passed on.
	 */
	public void setOnInfoWindowClickListener(final OnInfoWindowWrapClickListener listener) {
		mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				MarkerWrap mw = getMarkerWrap(marker);
				// Taps on markers with no wrap are dropped as well.
				if (mw != null && mw.isInfoWindowClickable()) {
					listener.onInfoWindowClick(marker);
				}
			}
		});
	}

	public MarkerWrap getMarkerWrap(Marker marker) {
		return mMarkerWraps.get(marker);
	}

	public void showInfoWindow(MarkerWrap mw) {
		mw.getMarker().showInfoWindow();
	}

	public MarkerWrap addMarker(MarkerOptionsWrap options) {
		return addMarker(options.getOptions());
	}

	public MarkerWrap addMarker(MarkerOptions options) {
		Marker marker = mGoogleMap.addMarker(options);
		MarkerWrap mw = new MarkerWrap(marker);
		mMarkerWraps.put(marker, mw);
		return mw;
	}

	public PolylineWrap addPolyline(PolylineOptions options) {
		return new PolylineWrap(mGoogleMap.addPolyline(options));
	}

	public void moveCameraPosition(LatLng latLng) {
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
	}

	public void moveCameraPosition(LatLngBounds bounds, int padding) {
		// The map must already have its size, for example once the map-loaded callback has run;
		// before layout this update fails.
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
	}

	public void setCameraZoomLevel(float zoom) {
		mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
	}

	public void clear() {
		// Wraps go with their markers, so getMarkerWrap returns null for the old markers.
		mGoogleMap.clear();
		mMarkerWraps.clear();
	}
}
