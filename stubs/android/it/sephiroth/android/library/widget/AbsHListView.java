// Stand-in for sephiroth's HListView library (it.sephiroth.android.library.widget, not served):
// a horizontal list that measures every item of its ListAdapter, keeps the items in view attached
// (getChildAt(0) is the first visible one) and scrolls them sideways with a drag; a tap on an item
// is an item click.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsHListView extends AdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(AbsHListView view, int scrollState);

		void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int w, int h) {
			super(w, h);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	protected ListAdapter mAdapter;
	protected int mDividerWidth;
	private OnScrollListener mOnScrollListener;
	private final List<View> mItemViews = new ArrayList<View>();
	private final List<Integer> mItemTypes = new ArrayList<Integer>();
	private final List<Integer> mItemLefts = new ArrayList<Integer>();
	private boolean mDataChanged;
	private int mContentWidth;
	private int mScroll;
	private int mPendingPosition = INVALID_POSITION;
	private int mPendingOffset;
	protected int mSelectedPosition = INVALID_POSITION;
	private final int mTouchSlop;
	private float mDownX, mLastX;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public AbsHListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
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
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mItemViews.clear();
		mItemTypes.clear();
		removeAllViewsInLayout();
		mScroll = 0;
		mDataChanged = true;
		requestLayout();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
		invokeOnItemScrollListener();
	}

	/** Scrolls so that the item at position starts x pixels from the list's left edge. */
	public void setSelectionFromLeft(int position, int x) {
		mSelectedPosition = position;
		mPendingPosition = position;
		mPendingOffset = x;
		requestLayout();
	}

	public void setSelection(int position) {
		setSelectionFromLeft(position, 0);
	}

	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			// Each item's view is asked for again, its old view given back when the type matches.
			List<View> old = new ArrayList<View>(mItemViews);
			List<Integer> oldTypes = new ArrayList<Integer>(mItemTypes);
			mItemViews.clear();
			mItemTypes.clear();
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			// Every item gets a view that is kept for the list's life, where the library's list
			// builds views only for items in view and recycles the rest.
			for (int i = 0; i < count; i++) {
				int type = mAdapter.getItemViewType(i);
				View convert = i < old.size() && type == oldTypes.get(i) ? old.get(i) : null;
				View view = mAdapter.getView(i, convert, this);
				mItemTypes.add(type);
				if (view.getLayoutParams() == null) {
					view.setLayoutParams(generateDefaultLayoutParams());
				}
				mItemViews.add(view);
			}
			mDataChanged = false;
		}
		int vertical = getPaddingTop() + getPaddingBottom();
		int maxHeight = 0;
		mItemLefts.clear();
		int left = 0;
		for (View view : mItemViews) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, vertical, lp.height));
			maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
			mItemLefts.add(left);
			left += view.getMeasuredWidth() + mDividerWidth;
		}
		mContentWidth = Math.max(0, left - mDividerWidth);
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? mContentWidth + getPaddingLeft() + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(maxHeight + vertical, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mPendingPosition != INVALID_POSITION && mPendingPosition < mItemLefts.size()) {
			mScroll = mItemLefts.get(mPendingPosition) - mPendingOffset;
			mPendingPosition = INVALID_POSITION;
		}
		layoutItems();
	}

	private int innerWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	/** Attaches the items that show at the current scroll, in order, and places them. */
	private void layoutItems() {
		mScroll = Math.max(0, Math.min(mScroll, mContentWidth - innerWidth()));
		int first = 0;
		while (first < mItemViews.size() - 1
				&& mItemLefts.get(first) + mItemViews.get(first).getMeasuredWidth() <= mScroll) {
			first++;
		}
		int last = first;
		while (last < mItemViews.size() - 1 && mItemLefts.get(last + 1) < mScroll + innerWidth()) {
			last++;
		}
		for (int i = getChildCount() - 1; i >= 0; i--) {
			int p = mItemViews.indexOf(getChildAt(i));
			if (p < first || p > last) {
				removeViewInLayout(getChildAt(i));
			}
		}
		mFirstPosition = first;
		for (int p = first; p <= last && p < mItemViews.size(); p++) {
			View view = mItemViews.get(p);
			if (view.getParent() != this) {
				addViewInLayout(view, p - first, view.getLayoutParams(), true);
			}
			int left = getPaddingLeft() + mItemLefts.get(p) - mScroll;
			view.layout(left, getPaddingTop(), left + view.getMeasuredWidth(), getPaddingTop() + view.getMeasuredHeight());
		}
		invalidate();
		invokeOnItemScrollListener();
	}

	private void invokeOnItemScrollListener() {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(this, mFirstPosition, getChildCount(), mItemViews.size());
		}
	}

	private void startDrag() {
		mDragging = true;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					mLastX = ev.getX();
					startDrag();
				}
				break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					startDrag();
				}
				if (mDragging) {
					mScroll += Math.round(mLastX - ev.getX());
					mLastX = ev.getX();
					layoutItems();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!mDragging) {
					for (int i = 0; i < getChildCount(); i++) {
						View child = getChildAt(i);
						if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()) {
							int position = mFirstPosition + i;
							performItemClick(child, position, mAdapter.getItemId(position));
							break;
						}
					}
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				// A drag stops where the finger lifts, with no fling and no SCROLL_STATE_FLING
				// report, unlike the library's list.
				if (mDragging && mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
				}
				mDragging = false;
				return true;
		}
		return false;
	}
}
