// Stand-in for Google Maps' CameraUpdate (play-services-maps is not served): a camera move that
// GoogleMap applies to its camera position.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	/**
	 * This stub always caps zoom at 21, unlike Google Maps, whose maximum depends on map type and
	 * place.
	 */
	private static final float MAX_ZOOM = 21;
	private final LatLng mTarget;
	private final float mZoom;
	private final LatLngBounds mBounds;
	private final int mPadding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		mTarget = target;
		mZoom = zoom;
		mBounds = bounds;
		mPadding = padding;
	}

	CameraPosition apply(CameraPosition current, View mapView) {
		if (mBounds == null) {
			return CameraPosition.fromLatLngZoom(mTarget != null ? mTarget : current.target, Float.isNaN(mZoom) ? current.zoom : mZoom);
		}
		if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
			throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
		}
		// Web Mercator: the whole world is 256dp wide at zoom 0 and doubles with each level.
		float density = mapView.getResources().getDisplayMetrics().density;
		double width = (mapView.getWidth() - 2 * mPadding) / density / 256;
		double height = (mapView.getHeight() - 2 * mPadding) / density / 256;
		double lngFraction = (mBounds.northeast.longitude - mBounds.southwest.longitude) / 360;
		double latFraction = (mercatorY(mBounds.northeast.latitude) - mercatorY(mBounds.southwest.latitude)) / (2 * Math.PI);
		double zoom = Math.min(zoomToFit(width, lngFraction), zoomToFit(height, latFraction));
		return CameraPosition.fromLatLngZoom(mBounds.getCenter(), (float) Math.max(0, Math.min(MAX_ZOOM, zoom)));
	}

	private static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return Math.log((1 + sin) / (1 - sin)) / 2;
	}

	private static double zoomToFit(double size, double fraction) {
		return fraction <= 0 ? MAX_ZOOM : Math.log(size / fraction) / Math.log(2);
	}
}
