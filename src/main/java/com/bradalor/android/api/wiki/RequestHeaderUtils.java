package com.bradalor.android.api.wiki;

import android.util.Base64;

import com.bradalor.android.app.BradaLorApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers of a wiki request: the signed-in user's token as Basic authorization, as the API
 * client sends it.
 */
public class RequestHeaderUtils {

	public static Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		// With nobody signed in, the map is empty and the request carries no authorization.
		if (BradaLorApplication.getCurrentUser() != null) {
			headers.put("Authorization", "Basic "
					+ new String(Base64.encode(BradaLorApplication.getCurrentUser().getToken().getBytes(),
							Base64.NO_WRAP)));
		}
		return headers;
	}
}
