package com.bradalor.android;

import android.os.Bundle;
import android.widget.Toast;

import com.bradalor.android.api.BradaLorClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shares a trip or one of its photos through a service the user has linked: the text can be
 * edited, then Done sends it with the link to the server, which posts it to "share_name".
 * Extras: content, target_url (a trip's or a note's link, ending in its type and id), image_url,
 * share_type, share_name.
 */
public class ShareActivity extends TextActivity {
	String mTargetUrl;
	String mShareName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTargetUrl = getIntent().getStringExtra("target_url");
		mShareName = getIntent().getStringExtra("share_name");
		setTitle(mShareName);
		if (savedInstanceState == null)
			mEditText.setText(getIntent().getStringExtra("content"));
	}

	@Override
	protected void onDonePressed(String content) {
		String type = null;
		long id = 0;
		Matcher m = Pattern.compile("/(\\w+)s/([0-9]+)$").matcher(mTargetUrl);
		if (m.find()) {
			type = m.group(1).substring(0, 1).toUpperCase() + m.group(1).substring(1);
			id = Long.parseLong(m.group(2));
		}
		final Long key = System.currentTimeMillis();
		requests.put(key, BradaLorClient.share(type, id, content + " " + mTargetUrl, mShareName,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						requests.remove(key);
						Toast.makeText(ShareActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						requests.remove(key);
						Toast.makeText(ShareActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}));
	}
}
