package com.bradalor.android.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The one Gson of the app. Only @Expose fields take part, so local ids and sessions stay out of
 * the JSON; dates are plain days as the trip days carry them.
 */
public class GsonHelper {

	private static Gson gson;

	/**
	 * Synchronized so two threads asking at once cannot each build a Gson. After the first call
	 * the same instance is always returned.
	 */
	public static synchronized Gson getGsonInstance() {
		if (gson == null) {
			gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
					.setDateFormat("yyyy-MM-dd").create();
		}
		return gson;
	}

	public static <T> T jsonToType(String json, Class<T> type) {
		return getGsonInstance().fromJson(json, type);
	}

	public static <T> List<T> jsonArrayToTypeList(JSONArray array, Class<T> type) throws JSONException {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			// Each element is turned back into text and parsed by the same Gson, so the @Expose
			// and date rules apply to lists too.
			list.add(jsonToType(array.get(i).toString(), type));
		}
		return list;
	}
}
