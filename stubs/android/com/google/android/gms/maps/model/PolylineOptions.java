// Stand-in for Google Maps' PolylineOptions (play-services-maps is not served).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private int mColor = 0xff000000;
	private float mWidth = 10;
	private boolean mVisible = true;

	public PolylineOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions visible(boolean visible) {
		mVisible = visible;
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public int getColor() {
		return mColor;
	}

	public float getWidth() {
		return mWidth;
	}

	public boolean isVisible() {
		return mVisible;
	}
}
