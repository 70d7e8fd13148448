package com.bradalor.android.map.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * A marker on the map with the object it stands for and whether its info window answers taps.
 */
public class MarkerWrap {
	Marker mMarker;
	Object mTag;
	/**
	 * Info windows answer taps until setInfoWindowClickable(false) is called.
	 */
	boolean mInfoWindowClickable = true;

	public MarkerWrap(Marker marker) {
		mMarker = marker;
	}

	public Marker getMarker() {
		return mMarker;
	}

	public LatLng getPosition() {
		// Reads the wrapped Marker on each call, so a wrapper built with a null marker throws
		// here.
		return mMarker.getPosition();
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public boolean isInfoWindowClickable() {
		return mInfoWindowClickable;
	}

	public void setInfoWindowClickable(boolean clickable) {
		mInfoWindowClickable = clickable;
	}
}
