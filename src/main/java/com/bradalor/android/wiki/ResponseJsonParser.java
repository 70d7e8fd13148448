package com.bradalor.android.wiki;

import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.model.wiki.TranslationResult;
import com.google.gson.JsonSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the answers of the translation service and of the speech recognizer.
 */
public class ResponseJsonParser {

	/**
	 * The translation answer ({"from","to","trans_result":[{"src","dst"}]}), or null when it is
	 * not one.
	 */
	public static TranslationResult parseBaiduResult(String json) {
		// Any input Gson rejects as malformed gives null instead of an exception, so callers must
		// check for null.
		try {
			return GsonHelper.jsonToType(json, TranslationResult.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	/**
	 * The text of one dictation result: the first candidate word of each "ws" entry, joined.
	 */
	public static String parseIatResult(String json) {
		StringBuilder text = new StringBuilder();
		try {
			// A missing key or bad entry ends the loop; the words read before it are kept, so bad
			// input gives partial or empty text.
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
				// Only candidate 0 of each entry is used.
				text.append(candidates.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
		}
		return text.toString();
	}
}
