package com.bradalor.android.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import uk.co.senab.photoview.PhotoView;

/**
 * A zoomable photo with a loading bar and a centred text, hidden until set, that tells why the
 * photo could not be shown.
 */
public class PhotoViewWithProgress extends ImageViewWithProgress {
	TextView mLoadInfoView;

	public PhotoViewWithProgress(Context context, AttributeSet attrs) {
		super(context, attrs, new PhotoView(context));
		// This is added after the image and bar, so the text draws above both.
		mLoadInfoView = new TextView(context);
		mLoadInfoView.setTextColor(Color.WHITE);
		// It stays GONE until a caller makes it visible with a message.
		mLoadInfoView.setVisibility(View.GONE);
		addView(mLoadInfoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public PhotoViewWithProgress(Context context) {
		this(context, null);
	}

	public TextView getLoadInfoView() {
		return mLoadInfoView;
	}
}
