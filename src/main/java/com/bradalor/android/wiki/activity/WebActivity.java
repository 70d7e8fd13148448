package com.bradalor.android.wiki.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * A web page in the app, such as a hotel's booking page.
 */
@EActivity(R.layout.act_web)
public class WebActivity extends BaseBackActivity {

	@Extra
	String url;

	@ViewById(R.id.webview)
	WebView webView;

	@AfterViews
	void init() {
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links followed on the page load in this WebView instead of
		// leaving the app for a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

}
