// Stand-in for Google Maps' GoogleMap (play-services-maps is not served; a map renderer): it keeps
// the markers, polylines, camera and listeners it is given and draws no tiles. A shown info window
// is the one view it puts on its MapView; tapping it reports to the OnInfoWindowClickListener.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	private final MapView mMapView;
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private CameraPosition mCameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
	private int mNextMarkerId;
	private Marker mInfoWindowMarker;
	private View mInfoWindow;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private OnMarkerDragListener mOnMarkerDragListener;

	GoogleMap(MapView mapView) {
		mMapView = mapView;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + mNextMarkerId++, options) {
			@Override
			public void showInfoWindow() {
				GoogleMap.this.showInfoWindow(this);
			}

			@Override
			public void hideInfoWindow() {
				if (isInfoWindowShown()) {
					GoogleMap.this.hideInfoWindow();
				}
			}

			@Override
			public boolean isInfoWindowShown() {
				return mInfoWindowMarker == this;
			}

			@Override
			public void remove() {
				hideInfoWindow();
				mMarkers.remove(this);
			}
		};
		mMarkers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options) {
			@Override
			public void remove() {
				mPolylines.remove(this);
			}
		};
		mPolylines.add(polyline);
		return polyline;
	}

	public void clear() {
		hideInfoWindow();
		mMarkers.clear();
		mPolylines.clear();
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.apply(mCameraPosition, mMapView);
	}

	/**
	 * Jumps at once; Google Maps animates the camera over time.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	/**
	 * Only stored: with no markers drawn, this stub never calls the click or drag listener, unlike
	 * Google Maps.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		mOnMarkerDragListener = listener;
	}

	/** With no tiles to load, the map counts as loaded once its view is attached. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		if (callback != null) {
			mMapView.post(new Runnable() {
				@Override
				public void run() {
					callback.onMapLoaded();
				}
			});
		}
	}

	private void showInfoWindow(final Marker marker) {
		hideInfoWindow();
		View window = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoWindow(marker) : null;
		if (window == null && mInfoWindowAdapter != null) {
			window = mInfoWindowAdapter.getInfoContents(marker);
		}
		if (window == null) {
			TextView title = new TextView(mMapView.getContext());
			title.setText(marker.getTitle());
			window = title;
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnInfoWindowClickListener != null) {
					mOnInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		mMapView.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mInfoWindowMarker = marker;
		mInfoWindow = window;
	}

	private void hideInfoWindow() {
		if (mInfoWindow != null) {
			mMapView.removeView(mInfoWindow);
		}
		mInfoWindowMarker = null;
		mInfoWindow = null;
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}
}
