// Stand-in for Google Maps' Polyline (play-services-maps is not served): the line a GoogleMap made
// from its PolylineOptions; the map gives it its removal.
package com.google.android.gms.maps.model;

import java.util.List;

public abstract class Polyline {
	private final PolylineOptions mOptions;

	protected Polyline(PolylineOptions options) {
		mOptions = options;
	}

	public List<LatLng> getPoints() {
		return mOptions.getPoints();
	}

	public int getColor() {
		return mOptions.getColor();
	}

	public float getWidth() {
		return mOptions.getWidth();
	}

	public boolean isVisible() {
		return mOptions.isVisible();
	}

	public abstract void remove();
}
