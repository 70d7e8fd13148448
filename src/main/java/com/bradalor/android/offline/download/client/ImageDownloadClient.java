/*
 * Holds a separate asynchronous client for photo downloads. Callers pass an absolute URL and a
 * file handler to downloadPhoto, and responses reach the handler with no caching. init sets the
 * same user-agent format as the API client.
 */
package com.bradalor.android.offline.download.client;

import android.content.Context;

import com.bradalor.android.utils.PhoneAnalyser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ImageDownloadClient {

	private static AsyncHttpClient sClient = new AsyncHttpClient();
	
	static {

		// At most 8 downloads run at once; further requests wait in the pool's queue.
		ThreadPoolExecutor service = (ThreadPoolExecutor) Executors.newFixedThreadPool(8);
		sClient.setThreadPool(service);
		sClient.setTimeout(30000);
	}

	public static void init(Context context) {
		sClient.setUserAgent(PhoneAnalyser.readAppVersion(context) + ";"
				+ PhoneAnalyser.readDeviceVersion() + ";"
				+ PhoneAnalyser.readAndroidVersion() + ";" + "3.0");
	}
	
	public static AsyncHttpClient getClient() {
		return sClient;
	}
	
	public static RequestHandle downloadPhoto(String url, FileAsyncHttpResponseHandler callback) {
		return sClient.get(url, callback);
	}
	
}
