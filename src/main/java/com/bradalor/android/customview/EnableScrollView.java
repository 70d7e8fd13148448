package com.bradalor.android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that can be frozen: while not scrollable it leaves every touch to its children
 * and to the views behind it.
 */
public class EnableScrollView extends ScrollView {
	boolean mScrollable = true;

	public EnableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnableScrollView(Context context) {
		this(context, null);
	}

	public void setScrollable(boolean scrollable) {
		mScrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While frozen, the scroll view never intercepts, so children get every event.
		return mScrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Not consuming the touch passes it back up to the views behind.
		return mScrollable && super.onTouchEvent(ev);
	}
}
