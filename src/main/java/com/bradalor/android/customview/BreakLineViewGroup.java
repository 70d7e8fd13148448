package com.bradalor.android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and breaks to a new line when the next child does not
 * fit in the width left, like words in a paragraph.
 */
public class BreakLineViewGroup extends ViewGroup {

	public BreakLineViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BreakLineViewGroup(Context context) {
		this(context, null);
	}

	@Override
	public boolean addViewInLayout(View child, int index, LayoutParams params) {
		return super.addViewInLayout(child, index, params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit, every child goes on one line.
		int maxLineWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int width = 0, height = 0, lineWidth = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Children are measured against the group's own specs.
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// lineWidth > 0 stops a break before the first child of a line, so a child wider than
			// the line sits alone on its own line. E.g. at 300 px, children of 120, 120 and 120
			// make lines of 240 and 120.
			if (lineWidth > 0 && lineWidth + child.getMeasuredWidth() > maxLineWidth) {
				height += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += child.getMeasuredWidth();
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
			width = Math.max(width, lineWidth);
		}
		// Adds the height of the last line, which no break has counted yet.
		height += lineHeight;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Uses the same break rule as onMeasure, so children land on the lines that were
			// measured.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
