// Stand-in for Google Maps' UiSettings (play-services-maps is not served): keeps the settings; the
// stand-in map draws no controls.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean mZoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return mZoomControlsEnabled;
	}
}
