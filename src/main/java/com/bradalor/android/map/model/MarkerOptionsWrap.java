package com.bradalor.android.map.model;

import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Marker options with the icon a web map would draw instead of the native icon.
 */
public class MarkerOptionsWrap {
	MarkerOptions mOptions;
	/**
	 * Path of the icon a web map draws for this marker; the MarkerOptions icon is left unchanged.
	 */
	String mWebIconPath;

	public MarkerOptionsWrap() {
	}

	public MarkerOptionsWrap(MarkerOptions options) {
		mOptions = options;
	}

	public MarkerOptions getOptions() {
		return mOptions;
	}

	public void setOptions(MarkerOptions options) {
		mOptions = options;
	}

	public void setWebIconPath(String webIconPath) {
		mWebIconPath = webIconPath;
	}
}
