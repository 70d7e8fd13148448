package com.bradalor.android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame for a video and its still whose height is its width divided by the video's
 * width/height ratio. With no ratio set it measures as a plain frame.
 */
public class HeightFollowWidthVideoLayout extends FrameLayout {
	float mWHRatio;

	public HeightFollowWidthVideoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeightFollowWidthVideoLayout(Context context) {
		this(context, null);
	}

	public void setWHRatio(float ratio) {
		mWHRatio = ratio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mWHRatio > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// An EXACTLY height spec makes FrameLayout size its children to this height. For
			// example, width 640 at ratio 16/9 gives 360.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / mWHRatio), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
