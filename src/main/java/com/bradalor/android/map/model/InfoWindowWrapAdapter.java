/*
 * Google Maps info-window adapter that also resolves a Marker to its MarkerWrap.
 */
package com.bradalor.android.map.model;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public interface InfoWindowWrapAdapter extends  GoogleMap.InfoWindowAdapter {
	public MarkerWrap getMarkerWrap(Marker marker);
}
