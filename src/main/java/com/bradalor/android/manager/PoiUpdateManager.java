package com.bradalor.android.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.sqlitedistance.db.PoiManager;
import com.bradalor.sqlitedistance.model.Attraction;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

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
				// Made on a thread with no looper, the handler answers on the request's thread.
				RequestHandle request = BradaLorClient.getNewestPoi(oldVersion, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							JSONObject json = new JSONObject(responseString);
							int version = json.optInt("version");
							if (version > oldVersion) {
								poiManager.update(version, GsonHelper.jsonArrayToTypeList(json.getJSONArray("attractions"),
										Attraction.class));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					}
				});
				while (!request.isFinished()) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						break;
					}
				}
				return null;
			}
		}.execute();
	}
}
