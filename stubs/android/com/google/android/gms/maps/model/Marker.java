// Stand-in for Google Maps' Marker (play-services-maps is not served): the marker a GoogleMap made
// from its MarkerOptions; the map gives it its info window and removal.
package com.google.android.gms.maps.model;

public abstract class Marker {
	private final String mId;
	private final MarkerOptions mOptions;

	protected Marker(String id, MarkerOptions options) {
		mId = id;
		mOptions = options;
	}

	public String getId() {
		return mId;
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	public String getTitle() {
		return mOptions.getTitle();
	}

	public abstract void showInfoWindow();

	public abstract void hideInfoWindow();

	public abstract boolean isInfoWindowShown();

	public abstract void remove();
}
