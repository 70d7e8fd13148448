package com.bradalor.android.map.model;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * A line on the map, with a copy of the options it was drawn from.
 */
public class PolylineWrap {
	Polyline mPolyline;
	PolylineOptions mOptions;

	public PolylineWrap(Polyline polyline) {
		mPolyline = polyline;
	}

	/**
	 * Stores the reference it is given; the options are not copied here.
	 */
	public void copyPolylineOptions(PolylineOptions options) {
		mOptions = options;
	}
}
