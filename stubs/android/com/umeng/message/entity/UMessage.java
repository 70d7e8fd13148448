// Stand-in for Umeng push's UMessage (the served push SDK lacks the members the app calls): a push
// message read from its JSON form.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
	public String title;
	public String custom;
	private final JSONObject mRaw;

	public UMessage(JSONObject json) {
		mRaw = json;
		title = json.optString("title", null);
		custom = json.optString("custom", null);
	}

	public JSONObject getRaw() {
		return mRaw;
	}
}
