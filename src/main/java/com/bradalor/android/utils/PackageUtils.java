package com.bradalor.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

	/**
	 * A meta-data value of the application in the manifest, or null.
	 */
	public static String getMetadata(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Values of any type come back as their String.valueOf text, e.g. an integer 5 as "5";
			// a missing key gives null.
			if (info.metaData != null && info.metaData.get(key) != null) {
				return String.valueOf(info.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}
}
