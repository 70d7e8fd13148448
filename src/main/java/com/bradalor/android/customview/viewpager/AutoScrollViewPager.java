package com.bradalor.android.customview.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that turns to the next page every interval once started, going from the last page
 * back to the first. A finger on the pager holds the turning until it is lifted. Its height is
 * its width divided by the width/height ratio when one is set.
 */
public class AutoScrollViewPager extends ViewPager {
	float mWHRatio;
	long mInterval = 1500;
	boolean mBorderAnimation = true;
	boolean mAutoScroll;
	Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			if (count > 1) {
				int next = getCurrentItem() + 1;
				if (next >= count) {
					setCurrentItem(0, mBorderAnimation);
				} else {
					setCurrentItem(next, true);
				}
			}
			postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollViewPager(Context context) {
		this(context, null);
	}

	public void setWHRatio(float ratio) {
		mWHRatio = ratio;
		requestLayout();
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	/**
	 * Whether the jump from the last page back to the first is animated.
	 */
	public void setBorderAnimation(boolean borderAnimation) {
		mBorderAnimation = borderAnimation;
	}

	/**
	 * Starts turning pages, the first turn after the given delay. Calling it again restarts the
	 * count rather than adding a second timer.
	 */
	public void startAutoScroll(int delayTimeInMills) {
		mAutoScroll = true;
		removeCallbacks(mScrollRunnable);
		postDelayed(mScrollRunnable, delayTimeInMills);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoScroll) {
			removeCallbacks(mScrollRunnable);
			postDelayed(mScrollRunnable, mInterval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mScrollRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mAutoScroll) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				removeCallbacks(mScrollRunnable);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				removeCallbacks(mScrollRunnable);
				postDelayed(mScrollRunnable, mInterval);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mWHRatio > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / mWHRatio), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
