/*
 * Marker click listener with an extra callback receiving a MarkerWrap.
 */
package com.bradalor.android.map.model;

import com.google.android.gms.maps.GoogleMap;

public interface OnMarkerWrapClickListener extends GoogleMap.OnMarkerClickListener {
	public void onMarkerWrapClick(MarkerWrap markerWrap);
}
