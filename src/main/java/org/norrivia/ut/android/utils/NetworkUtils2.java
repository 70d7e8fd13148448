/*
 * Answers two connectivity questions through ConnectivityManager: whether an active network is
 * available, and which kind is connected, as a two-string pair of kind and subtype.
 * NetworkCheckTask compares this pair between broadcasts, and its first entry is what
 * TrafficMonitor later receives to choose Wi-Fi or mobile.
 */
package org.norrivia.ut.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class NetworkUtils2 {
	/**
	 * Check if network connection is available.
	 * 
	 * @param c
	 *            Android context
	 * @return true or false.
	 */
	public static boolean isNetworkAvailable(Context c) {
		boolean result = false;
		// The context must be non-null because getSystemService is called outside the try; only a
		// non-null active network that reports itself available yields true.
		ConnectivityManager connMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connMgr != null) {
			try {
				NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
				if (activeInfo != null) {
					result = activeInfo.isAvailable();
				}
			} catch (java.lang.Exception e) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Find out current network type in use.
	 * 
	 * @param c
	 *            Android context
	 * @return Network types. Caution: out[0] is not sub type name.
	 */
	public static String[] getNetworkTypes(Context c) {
		String[] out = null;

		// Both entries start as "Unknown" and this array is returned on every path, including
		// after a caught exception, so callers always get a non-null pair.
		out = new String[]{"Unknown", "Unknown"};
		try {
			PackageManager pkgMgr = c.getPackageManager();
			// Without ACCESS_NETWORK_STATE the connectivity queries are not attempted and the pair
			// stays unknown.
			if (PackageManager.PERMISSION_GRANTED != pkgMgr.checkPermission(
					"android.permission.ACCESS_NETWORK_STATE",
					c.getPackageName())) {
				out[0] = "Unknown";
				return out;
			}

			ConnectivityManager connMgr = (ConnectivityManager) c
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connMgr == null) {
				out[0] = "Unknown";
				return out;
			}			
			
			NetworkInfo wifiNetInfo = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// Wi-Fi is checked first, so when Wi-Fi and mobile are both connected the result is
			// Wi-Fi with out[1] left "Unknown"; only a connected mobile network fills the subtype,
			// e.g. {"2G/3G", subtype name}.
			if ((wifiNetInfo != null)
					&& (wifiNetInfo.getState() == State.CONNECTED)) {				
				out[0] = "Wi-Fi";
			} else {
				NetworkInfo mobileNetInfo = connMgr
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				if (mobileNetInfo != null
						&& mobileNetInfo.getState() == State.CONNECTED) {					
					out[0] = "2G/3G";
					out[1] = mobileNetInfo.getSubtypeName();
				}
			}

		} catch (Exception e) {

		}

		return out;
	}
}
