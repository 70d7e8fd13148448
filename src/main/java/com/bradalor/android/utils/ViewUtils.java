package com.bradalor.android.utils;

import android.view.View;

import it.sephiroth.android.library.widget.HListView;

public class ViewUtils {
	private static final long DOUBLE_CLICK_MILLIS = 500;
	/**
	 * Shared by all callers, so quick clicks on two different views also count as a double click.
	 */
	private static long sLastClickTime;

	/**
	 * True for a click that comes within half a second of the one before.
	 */
	public static boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		// Example: clicks at 1000 and 1400 ms make the second fast; the time is recorded either
		// way.
		boolean fast = now - sLastClickTime < DOUBLE_CLICK_MILLIS;
		sLastClickTime = now;
		return fast;
	}

	/**
	 * The width of the list's item at position: the laid-out child when it is in view, else the
	 * adapter's view measured.
	 */
	public static int getItemWidtdh(HListView listView, int position) {
		// Child indexes count from the first visible position; one out of range gives a null
		// child.
		View child = listView.getChildAt(position - listView.getFirstVisiblePosition());
		if (child != null) {
			return child.getWidth();
		}
		if (listView.getAdapter() == null || position < 0 || position >= listView.getAdapter().getCount()) {
			return 0;
		}
		View view = listView.getAdapter().getView(position, null, listView);
		// Free width and at most the list's height, the way a horizontal list measures its items.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(listView.getHeight(), View.MeasureSpec.AT_MOST));
		return view.getMeasuredWidth();
	}
}
