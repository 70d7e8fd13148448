package com.bradalor.android.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The pinnedheaderlistview SectionedBaseAdapter with its row arithmetic left to the subclass, so
 * that rows can stand outside any section: the subclass counts the rows, maps a row to its
 * section and place, and may keep the answers in the caches here, which notifyDataSetChanged
 * empties. A header row is one view type, item rows the others.
 */
public abstract class AdvancedSectionedBaseAdapter extends BaseAdapter {

	protected SparseArray<Integer> mSectionCache = new SparseArray<Integer>();
	protected SparseArray<Integer> mSectionPositionCache = new SparseArray<Integer>();
	private SparseArray<Integer> mSectionCountCache = new SparseArray<Integer>();
	/**
	 * -1 means not counted yet, since 0 is a real count for empty data.
	 */
	protected int mCount = -1;
	private int mSectionCount = -1;

	@Override
	public void notifyDataSetChanged() {
		// The caches are emptied before super notifies, so views rebuilt on the change read fresh
		// counts, not the old data's.
		mSectionCache.clear();
		mSectionPositionCache.clear();
		mSectionCountCache.clear();
		mCount = -1;
		mSectionCount = -1;
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isSectionHeader(position)) {
			return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
		}
		return getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position), convertView,
				parent);
	}

	@Override
	public int getItemViewType(int position) {
		if (isSectionHeader(position)) {
			return 0;
		}
		// Item types are shifted up by one so they never collide with header type 0.
		// getViewTypeCount of 2 leaves room only for a subclass item type of 0.
		return 1 + getItemViewType(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(int section, int position) {
		return 0;
	}

	/**
	 * Asks the subclass once per section, then keeps the answer until the next
	 * notifyDataSetChanged.
	 */
	protected int internalGetCountForSection(int section) {
		Integer cached = mSectionCountCache.get(section);
		if (cached == null) {
			cached = getCountForSection(section);
			mSectionCountCache.put(section, cached);
		}
		return cached;
	}

	protected int internalGetSectionCount() {
		if (mSectionCount < 0) {
			mSectionCount = getSectionCount();
		}
		return mSectionCount;
	}

	public abstract int getSectionForPosition(int position);

	public abstract int getPositionInSectionForPosition(int position);

	public abstract boolean isSectionHeader(int position);

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);
}
