package com.bradalor.android.utils;

import android.util.Log;

public class LogUtils {

	/**
	 * Thin wrappers over android.util.Log, so app logging passes through here.
	 */
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
