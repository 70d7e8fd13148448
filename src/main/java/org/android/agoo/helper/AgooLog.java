package org.android.agoo.helper;

import android.util.Log;

public class AgooLog {

	/**
	 * These are thin wrappers over android.util.Log, and t may be null.
	 */
	public static void d(String tag, String msg, Throwable t) {
		Log.d(tag, msg, t);
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
