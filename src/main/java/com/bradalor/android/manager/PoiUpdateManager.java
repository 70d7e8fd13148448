package com.bradalor.android.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.sqlitedistance.db.PoiManager;
import com.bradalor.sqlitedistance.model.Attraction;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.CountDownLatch;

/**
 * Brings the local POI database up to the server's newest POI version: pois/{version held}.json
 * answers {"version": newest, "attractions": [...]}, whose attractions are stored when newer.
 */
public class PoiUpdateManager {

	/**
	 * Runs on AsyncTask's serial executor and waits there for the answer, so queries of the
	 * database queued after it (the place picker's) read the updated data.
	 */
	public static void checkPoiUpdate(Context context, final PoiManager poiManager) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				final int oldVersion = poiManager.getVersion();
				final CountDownLatch answered = new CountDownLatch(1);
				// A one-element array lets the anonymous handler hand the answer back from the
				// main thread.
				final byte[][] answer = new byte[1][];
				// The client hands answers to a looper thread only: the main one stores it here.
				BradaLorClient.getNewestPoi(oldVersion, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						answer[0] = responseBody;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					}

					// onFinish follows both success and failure, so the wait always ends; onCancel
					// ends it for a cancelled request.
					@Override
					public void onFinish() {
						answered.countDown();
					}

					@Override
					public void onCancel() {
						answered.countDown();
					}
				});
				try {
					// Blocks this worker until the main thread has delivered the answer, so this
					// must never run on the main thread.
					answered.await();
					if (answer[0] != null) {
						// Any decoding or parsing error leaves the database as it was.
						JSONObject json = new JSONObject(new String(answer[0], "UTF-8"));
						// A missing version reads as 0 and is stored only when it is above the
						// held version.
						int version = json.optInt("version");
						if (version > oldVersion) {
							poiManager.update(version,
									GsonHelper.jsonArrayToTypeList(json.getJSONArray("attractions"), Attraction.class));
						}
					}
				} catch (InterruptedException e) {
				} catch (UnsupportedEncodingException e) {
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}
}
