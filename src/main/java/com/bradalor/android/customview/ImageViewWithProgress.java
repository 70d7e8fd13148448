package com.bradalor.android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * An image with a horizontal bar along its bottom edge that shows how far the image has loaded.
 */
public class ImageViewWithProgress extends FrameLayout {
	ImageView mImageView;
	ProgressBar mProgressBar;

	public ImageViewWithProgress(Context context, AttributeSet attrs) {
		// This goes through the protected constructor so subclasses can supply their own
		// ImageView. Centre-crop applies only to this default one.
		this(context, attrs, new ImageView(context));
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	public ImageViewWithProgress(Context context) {
		this(context, null);
	}

	/**
	 * The image is added before the bar, so the bar draws on top of it.
	 */
	protected ImageViewWithProgress(Context context, AttributeSet attrs, ImageView imageView) {
		super(context, attrs);
		mImageView = imageView;
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Progress is in percent, from 0 to 100.
		mProgressBar.setMax(100);
		addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}
}
