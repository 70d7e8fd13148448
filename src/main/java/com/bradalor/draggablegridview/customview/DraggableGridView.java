package com.bradalor.draggablegridview.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bradalor.draggablegridview.adapter.DraggableGridAdapter;

/**
 * A grid that shows every cell of its adapter (it sits inside lists and scroll views, so it does
 * not scroll): columns of the column width with the spacings between them, as many as fit; stretch
 * mode 2 widens the columns to fill the row. A column height below 0 lets each cell take its own
 * height.
 */
public class DraggableGridView extends ViewGroup {

	public static final int STRETCH_COLUMN_WIDTH = 2;

	DraggableGridAdapter mAdapter;
	OnItemClickListener mOnItemClickListener;
	int mStretchMode;
	int mColumnWidth;
	int mColumnHeight = -1;
	int mSpacingVertical;
	int mSpacingHorizontal;

	public DraggableGridView(Context context) {
		this(context, null);
	}

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStretchMode(int stretchMode) {
		mStretchMode = stretchMode;
		requestLayout();
	}

	public void setColumnWidth(int columnWidth) {
		mColumnWidth = columnWidth;
		requestLayout();
	}

	public void setColumnHeight(int columnHeight) {
		mColumnHeight = columnHeight;
		requestLayout();
	}

	public void setSpacingVertial(int spacing) {
		mSpacingVertical = spacing;
		requestLayout();
	}

	public void setSpacingHorizontal(int spacing) {
		mSpacingHorizontal = spacing;
		requestLayout();
	}

	public void setAdapter(DraggableGridAdapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null));
		}
		setOnItemClickListener(mOnItemClickListener);
	}

	/**
	 * Listens to the cells shown now; without a listener the cells keep their own click handling.
	 */
	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
		if (l == null) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			final int position = i;
			getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(view, position);
					}
				}
			});
		}
	}

	int getColumnCount(int width) {
		int content = width - getPaddingLeft() - getPaddingRight();
		if (mColumnWidth <= 0) {
			return 1;
		}
		return Math.max(1, (content + mSpacingHorizontal) / (mColumnWidth + mSpacingHorizontal));
	}

	int getCellWidth(int width, int columns) {
		if (mStretchMode != STRETCH_COLUMN_WIDTH && mColumnWidth > 0) {
			return mColumnWidth;
		}
		int content = width - getPaddingLeft() - getPaddingRight();
		return (content - (columns - 1) * mSpacingHorizontal) / columns;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int columns = getColumnCount(width);
		int cellWidth = getCellWidth(width, columns);
		int height = getPaddingTop() + getPaddingBottom();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
					mColumnHeight >= 0 ? MeasureSpec.makeMeasureSpec(mColumnHeight, MeasureSpec.EXACTLY)
							: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			if (i % columns == columns - 1 || i == getChildCount() - 1) {
				height += rowHeight + (i >= columns ? mSpacingVertical : 0);
				rowHeight = 0;
			}
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columns = getColumnCount(r - l);
		int cellWidth = getCellWidth(r - l, columns);
		int top = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = getPaddingLeft() + (i % columns) * (cellWidth + mSpacingHorizontal);
			child.layout(left, top, left + cellWidth, top + child.getMeasuredHeight());
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			if (i % columns == columns - 1) {
				top += rowHeight + mSpacingVertical;
				rowHeight = 0;
			}
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
