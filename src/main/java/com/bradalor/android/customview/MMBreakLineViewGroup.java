package com.bradalor.android.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The line-breaking group for rows that fill its width (MATCH_PARENT): each such row gets a line
 * of its own.
 */
public class MMBreakLineViewGroup extends BreakLineViewGroup {

	public MMBreakLineViewGroup(Context context, AttributeSet attrs) {
		// Inflating from a layout comes through this two-argument constructor.
		super(context, attrs);
	}

	public MMBreakLineViewGroup(Context context) {
		this(context, null);
	}
}
