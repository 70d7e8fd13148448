package com.bradalor.android.customview.viewpager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page in a centred row, with a filled circle over the current page that slides
 * along as the pager is dragged.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	float mRadius;
	Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	ViewPager mViewPager;
	ViewPager.OnPageChangeListener mListener;
	int mCurrentPage;
	float mPageOffset;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 3dp, e.g. 9px at density 3.
		mRadius = 3 * getResources().getDisplayMetrics().density;
		mPaintPageFill.setColor(Color.GRAY);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintFill.setColor(Color.WHITE);
	}

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public void setRadius(float radius) {
		mRadius = radius;
		requestLayout();
		invalidate();
	}

	public void setPageColor(int pageColor) {
		mPaintPageFill.setColor(pageColor);
		invalidate();
	}

	public void setFillColor(int fillColor) {
		mPaintFill.setColor(fillColor);
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		mPaintStroke.setColor(strokeColor);
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		mPaintStroke.setStrokeWidth(strokeWidth);
		invalidate();
	}

	int getCount() {
		// Zero with no pager or no adapter, and then onDraw draws nothing.
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This takes the pager's single page-change listener. Other code must register through
		// setOnPageChangeListener below to keep being called.
		mViewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// setViewPager must come first, since the pager is used here without a null check.
		mViewPager.setCurrentItem(item);
		// Set without waiting for onPageSelected, so the fill moves at once.
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		// position is the left page while dragging. An offset from 0 to 1 moves the fill partway
		// toward the next circle.
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		// Reset so the fill sits exactly on the selected circle.
		mPageOffset = 0;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Circles are 2r wide with r gaps, so 3 pages at r=6 need 36+12 px. The +1 covers the cast
		// rounding down.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count - 1) * mRadius + 1);
		// Fits one circle plus stroke on both sides, plus one pixel for rounding.
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2 * mPaintStroke.getStrokeWidth() + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Centre-to-centre distance is 3r, a 2r circle plus an r gap, matching onMeasure.
		float spacing = 3 * mRadius;
		float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Centres the row within the padded width, so startX is the first circle's centre.
		float startX = getPaddingLeft() + (contentWidth - (count - 1) * spacing) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = startX + i * spacing;
			canvas.drawCircle(cx, cy, mRadius, mPaintPageFill);
			// A stroke width of 0 would still draw a hairline, so the outline is drawn only for a
			// positive width.
			if (mPaintStroke.getStrokeWidth() > 0) {
				canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
			}
		}
		// Drawn last so it covers the page circles. Page 1 at offset 0.5 sits 1.5 spacings from
		// startX.
		canvas.drawCircle(startX + (mCurrentPage + mPageOffset) * spacing, cy, mRadius, mPaintFill);
	}
}
