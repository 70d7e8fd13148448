package com.bradalor.android;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.loopj.android.http.RequestHandle;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen with the action bar's back: home as up goes back like the back key. Requests kept in
 * requests (keyed by their start time) are cancelled when the screen is destroyed.
 */
public class BaseBackActivity extends FragmentActivity {

	protected Map<Long, RequestHandle> requests = new HashMap<Long, RequestHandle>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Subclasses that already went back on home come here finishing.
			if (!isFinishing()) {
				onBackPressed();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		for (RequestHandle request : requests.values()) {
			request.cancel(true);
		}
		requests.clear();
		super.onDestroy();
	}
}
