/*
 * Info-window click listener with an extra callback that receives a MarkerWrap.
 */
package com.bradalor.android.map.model;

import com.google.android.gms.maps.GoogleMap;

public interface OnInfoWindowWrapClickListener extends GoogleMap.OnInfoWindowClickListener{
	public void onWebInfoWindowClicked(MarkerWrap markerWrap);
}
