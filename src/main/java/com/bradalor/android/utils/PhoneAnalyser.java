package com.bradalor.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The parts of the user agent the API client sends.
 */
public class PhoneAnalyser {

	public static String readAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string, not null, when the package is not found.
			return "";
		}
	}

	public static String readDeviceVersion() {
		// Manufacturer and model, joined by one space.
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String readAndroidVersion() {
		return Build.VERSION.RELEASE;
	}
}
