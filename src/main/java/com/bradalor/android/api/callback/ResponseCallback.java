package com.bradalor.android.api.callback;

import android.content.Context;
import android.widget.Toast;

import com.bradalor.android.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * What a caller of BradaLorClient overrides: an object answer parsed into T, an array answer
 * parsed into a list of T, or a failure. Made with a context, a failure shows the network error.
 */
public class ResponseCallback<T> {
	private Context mContext;

	/**
	 * Without a context, onFailure does nothing unless a subclass overrides it.
	 */
	public ResponseCallback() {
	}

	public ResponseCallback(Context context) {
		mContext = context;
	}

	public void onSuccess(JSONObject json, T response) {
	}

	public void onSuccess(JSONArray json, List<T> response) {
	}

	public void onFailure(int statusCode, Throwable error) {
		if (mContext != null) {
			checkFailureReason(mContext, statusCode, error);
		}
	}

	/**
	 * Shows the same network error whatever statusCode and error are.
	 */
	public static void checkFailureReason(Context context, int statusCode, Throwable error) {
		Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
	}
}
