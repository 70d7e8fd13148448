package com.bradalor.android.offline.download.core;

import com.bradalor.android.offline.download.db.RequestUrlCacheDB;

/**
 * What the download service holds: the download queue and the cache database.
 */
public class InternalCore {

	private ApiAutoGetQueue apiAutoGetQueue;

	/**
	 * Runs while the object is being built, so getRequestUrlCacheDB must not depend on any field
	 * of this class.
	 */
	public InternalCore() {
		apiAutoGetQueue = new ApiAutoGetQueue(getRequestUrlCacheDB());
	}

	public ApiAutoGetQueue getApiAutoGetQueue() {
		return apiAutoGetQueue;
	}

	public RequestUrlCacheDB getRequestUrlCacheDB() {
		return RequestUrlCacheDB.getInstance();
	}
}
