package com.bradalor.android.api.wiki;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Makes the Volley queue the wiki requests go through, on first use.
 */
public class RequestFactory {
	private Context mContext;
	private RequestQueue mRequestQueue;

	public RequestFactory(Context context) {
		// Keeps the application context, so the long-lived queue does not hold on to an activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Synchronized so only one queue is ever made.
	 */
	public synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		return mRequestQueue;
	}
}
