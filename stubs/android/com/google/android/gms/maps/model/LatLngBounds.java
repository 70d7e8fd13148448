// Stand-in for Google Maps' LatLngBounds (play-services-maps is not served): the box spanned by the
// points included in its Builder.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static Builder builder() {
		return new Builder();
	}

	public LatLng getCenter() {
		return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
	}

	public static final class Builder {
		private boolean mEmpty = true;
		private double mSouth;
		private double mWest;
		private double mNorth;
		private double mEast;

		public Builder include(LatLng point) {
			if (mEmpty) {
				mSouth = mNorth = point.latitude;
				mWest = mEast = point.longitude;
				mEmpty = false;
			} else {
				mSouth = Math.min(mSouth, point.latitude);
				mNorth = Math.max(mNorth, point.latitude);
				// Plain min/max; Google Maps picks the shorter span across the antimeridian.
				mWest = Math.min(mWest, point.longitude);
				mEast = Math.max(mEast, point.longitude);
			}
			return this;
		}

		public LatLngBounds build() {
			if (mEmpty) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
		}
	}
}
