package org.android.agoo.helper;

import android.content.Context;
import android.util.Log;

/**
 * Records the ret codes and bad responses of the message channel in the log.
 */
public class StatusRecorder {

	private static final String TAG = "StatusRecorder";

	/**
	 * Every report goes to the log as a warning under the StatusRecorder tag. Nothing is sent or
	 * stored.
	 */
	public static void reportRetCode(Context context, String retCode) {
		Log.w(TAG, "retCode " + retCode);
	}

	public static void reportBadResponse(Context context, String response) {
		Log.w(TAG, "bad response " + response);
	}

	public static void reportMessageOverflow(Context context) {
		Log.w(TAG, "message overflow");
	}
}
