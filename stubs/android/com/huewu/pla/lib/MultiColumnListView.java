// Stand-in for huewu's PinterestLikeAdapterView MultiColumnListView (com.huewu.pla.lib, not
// served): a waterfall of two columns, each item of the adapter put under the shorter column.
package com.huewu.pla.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.huewu.pla.lib.internal.PLA_AbsListView;

import java.util.ArrayList;
import java.util.List;

public class MultiColumnListView extends PLA_AbsListView {

	/**
	 * Fixed at two columns here, while the library's MultiColumnListView reads its column count
	 * from layout attributes.
	 */
	private static final int COLUMN_COUNT = 2;

	private ListAdapter mAdapter;
	private final LinearLayout mColumns;
	private final List<View> mItemViews = new ArrayList<View>();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillColumns();
		}

		@Override
		public void onInvalidated() {
			fillColumns();
		}
	};

	public MultiColumnListView(Context context) {
		this(context, null);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mColumns = new LinearLayout(context);
		for (int i = 0; i < COLUMN_COUNT; i++) {
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(LinearLayout.VERTICAL);
			mColumns.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		addView(mColumns, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mItemViews.clear();
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillColumns();
	}

	/** Asks the adapter for every item again (giving back the item's old view) and deals them out. */
	private void fillColumns() {
		// Every item view is created and kept in its column, where the library's list makes views
		// only for shown items and recycles the rest.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int columnWidthSpec = MeasureSpec.makeMeasureSpec((width - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT,
				MeasureSpec.EXACTLY);
		int[] heights = new int[COLUMN_COUNT];
		List<View> old = new ArrayList<View>(mItemViews);
		mItemViews.clear();
		for (int c = 0; c < COLUMN_COUNT; c++) {
			((ViewGroup) mColumns.getChildAt(c)).removeAllViews();
		}
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			int shortest = 0;
			for (int c = 1; c < COLUMN_COUNT; c++) {
				if (heights[c] < heights[shortest]) {
					shortest = c;
				}
			}
			ViewGroup column = (ViewGroup) mColumns.getChildAt(shortest);
			View view = mAdapter.getView(i, i < old.size() ? old.get(i) : null, column);
			view.measure(columnWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heights[shortest] += view.getMeasuredHeight();
			column.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			final int position = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position, mAdapter.getItemId(position));
				}
			});
			mItemViews.add(view);
		}
	}

	@Override
	public int getCount() {
		return mItemViews.size();
	}

	private boolean isItemInView(View view) {
		int top = ((View) view.getParent()).getTop() + view.getTop();
		return view.getHeight() > 0 && top < getScrollY() + getHeight() && top + view.getHeight() > getScrollY();
	}

	@Override
	public int getFirstVisiblePosition() {
		for (int i = 0; i < mItemViews.size(); i++) {
			if (isItemInView(mItemViews.get(i))) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getLastVisiblePosition() {
		for (int i = mItemViews.size() - 1; i >= 0; i--) {
			if (isItemInView(mItemViews.get(i))) {
				return i;
			}
		}
		return -1;
	}
}
