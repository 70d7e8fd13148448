package com.bradalor.android.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image with a loading bar whose height is its width divided by the width/height ratio, e.g.
 * 600 px wide at 1.5 gives 400 px. With no ratio set it measures as a plain frame.
 */
public class HeightFollowWidthImageView extends ImageViewWithProgress {
	float mWHRatio;

	public HeightFollowWidthImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeightFollowWidthImageView(Context context) {
		this(context, null);
	}

	public void setWHRatio(float ratio) {
		mWHRatio = ratio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A ratio of 0 or less (the default) leaves the parent's height spec in force.
		if (mWHRatio > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// EXACTLY makes the height follow the ratio whatever the parent allows. The width spec
			// is passed on unchanged.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / mWHRatio), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
