package com.bradalor.android.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bradalor.android.R;

/**
 * The text of a share, and sharing to QQ and WeChat through their apps' share screens.
 */
public class ShareManager {
	static final String PACKAGE_QQ = "com.tencent.mobileqq";
	static final String PACKAGE_WECHAT = "com.tencent.mm";

	/**
	 * A trip's share text (isTrip) or a photo of it; brief leaves out the days and photos counts.
	 */
	public static String getShareContent(Context context, String tripName, String author, int days, int photosCount,
			boolean isTrip, boolean brief) {
		// A photo gets the photo text whatever brief is.
		if (!isTrip)
			return context.getString(R.string.share_content_photo, author, tripName);
		if (brief)
			return context.getString(R.string.share_content_trip_brief, author, tripName);
		// share_content_trip takes, in order: author, trip name, days, photos count.
		return context.getString(R.string.share_content_trip, author, tripName, days, photosCount);
	}

	/** toQZone: to the QQ space rather than a QQ chat. */
	public static void shareToQQ(Activity activity, String title, String content, String url, String imageUrl,
			boolean toQZone) {
		share(activity, PACKAGE_QQ, title, content, url);
	}

	/** toTimeline: to the Moments rather than a WeChat chat. */
	public static void shareToWechat(Activity activity, String title, String content, String url, String imageUrl,
			boolean toTimeline) {
		share(activity, PACKAGE_WECHAT, title, content, url);
	}

	static void share(Activity activity, String packageName, String title, String content, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The package sends the share only to that app; when it is not installed, startActivity
		// throws and a toast is shown.
		intent.setPackage(packageName);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The url goes after the trimmed text, separated by one space.
		intent.putExtra(Intent.EXTRA_TEXT, content.trim() + " " + url);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
		}
	}
}
