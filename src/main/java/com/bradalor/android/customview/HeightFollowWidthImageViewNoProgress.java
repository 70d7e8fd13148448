package com.bradalor.android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height is its width divided by the width/height ratio while resizing is
 * enabled (the default). With resizing off, or no ratio set, it measures as a plain ImageView.
 */
public class HeightFollowWidthImageViewNoProgress extends ImageView {
	float mWHRatio;
	boolean mResizeEnable = true;

	public HeightFollowWidthImageViewNoProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeightFollowWidthImageViewNoProgress(Context context) {
		this(context, null);
	}

	public void setWHRatio(float ratio) {
		mWHRatio = ratio;
		requestLayout();
	}

	public void setResizeEnable(boolean enable) {
		mResizeEnable = enable;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A zero or negative ratio would give an infinite or negative height, so only a positive
		// ratio takes effect.
		if (mResizeEnable && mWHRatio > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The height spec is ignored. For example, width 300 at ratio 1.5 gives height 200,
			// and the cast drops any fraction.
			setMeasuredDimension(width, (int) (width / mWHRatio));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
