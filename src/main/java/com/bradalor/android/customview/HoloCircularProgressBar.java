package com.bradalor.android.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to 1, with a marker across
 * the ring where it starts. "progress" can be animated with an ObjectAnimator.
 */
public class HoloCircularProgressBar extends View {
	float mProgress;
	boolean mMarkerEnabled = true;
	float mStrokeWidth;
	Paint mBackgroundPaint;
	Paint mProgressPaint;
	Paint mMarkerPaint;
	RectF mCircleBounds = new RectF();

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This must be set before the paints below, which copy it as their stroke width. It is
		// 4dp, e.g. 8px at density 2.
		mStrokeWidth = 4 * getResources().getDisplayMetrics().density;
		mBackgroundPaint = newStrokePaint(android.R.color.darker_gray);
		mProgressPaint = newStrokePaint(android.R.color.holo_blue_light);
		mMarkerPaint = newStrokePaint(android.R.color.holo_orange_light);
		// Set after newStrokePaint, so the marker alone is half as thick as the ring.
		mMarkerPaint.setStrokeWidth(mStrokeWidth / 2);
	}

	public HoloCircularProgressBar(Context context) {
		this(context, null);
	}

	Paint newStrokePaint(int colorRes) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(mStrokeWidth);
		paint.setColor(getResources().getColor(colorRes));
		return paint;
	}

	public float getProgress() {
		return mProgress;
	}

	public void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}

	public void setMarkerEnabled(boolean enabled) {
		mMarkerEnabled = enabled;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring fits the smaller padded side and is centred along the other.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		// Insetting the oval by one stroke width keeps the whole stroke, which straddles the
		// oval's edge, inside the view.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + mStrokeWidth;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + mStrokeWidth;
		mCircleBounds.set(left, top, left + size - 2 * mStrokeWidth, top + size - 2 * mStrokeWidth);
		canvas.drawOval(mCircleBounds, mBackgroundPaint);
		// -90 degrees is the top. Progress 0.25 sweeps 90 degrees clockwise, and progress is not
		// clamped to 0..1.
		canvas.drawArc(mCircleBounds, -90, 360 * mProgress, false, mProgressPaint);
		if (mMarkerEnabled) {
			float x = mCircleBounds.centerX();
			// The marker runs across the ring's top point, from one stroke width above the oval's
			// top to one below it.
			canvas.drawLine(x, top - mStrokeWidth, x, top + mStrokeWidth, mMarkerPaint);
		}
	}
}
