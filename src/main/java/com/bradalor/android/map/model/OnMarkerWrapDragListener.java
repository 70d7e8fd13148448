/*
 * Marker drag listener adding start, drag and end callbacks that each receive a MarkerWrap.
 */
package com.bradalor.android.map.model;

import com.google.android.gms.maps.GoogleMap;

public interface OnMarkerWrapDragListener extends GoogleMap.OnMarkerDragListener{
	void onMarkerWrapDrag(MarkerWrap markerWrap);

    void onMarkerWrapDragEnd(MarkerWrap markerWrap);

    void onMarkerWrapDragStart(MarkerWrap markerWrap);
}
