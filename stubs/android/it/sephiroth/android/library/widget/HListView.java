// Stand-in for sephiroth's HListView library (it.sephiroth.android.library.widget, not served):
// the horizontal list, its items set apart by the divider width.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HListView extends AbsHListView {

	public HListView(Context context) {
		this(context, null);
	}

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getDividerWidth() {
		return mDividerWidth;
	}

	public void setDividerWidth(int width) {
		mDividerWidth = width;
		requestLayout();
	}
}
