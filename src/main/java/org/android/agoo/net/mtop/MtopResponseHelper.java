package org.android.agoo.net.mtop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a response of the form {"ret":"SUCCESS"|"CODE","data":{...}}.
 */
public class MtopResponseHelper {

	public static Result parse(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		// getString throws JSONException when ret is missing. data is optional and comes back null
		// when absent.
		String retCode = json.getString("ret");
		return new Result("SUCCESS".equals(retCode), json.optString("data", null), retCode);
	}
}
