package com.bradalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A BaseAdapter over a list of items; subclasses write getView. A null list is an empty one, and
 * getItem past the end gives null.
 */
public abstract class AbstractListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mContent;

	public AbstractListAdapter(Context context, List<T> content) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// The caller's list itself is kept, not a copy, so addItem, addAll and removeItem change
		// that list too. Only null is replaced by a new empty list.
		mContent = content == null ? new ArrayList<T>() : content;
	}

	@Override
	public int getCount() {
		return mContent.size();
	}

	@Override
	public T getItem(int position) {
		return position >= 0 && position < mContent.size() ? mContent.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the row's position, so a row's id changes when items are added or removed
		// ahead of it.
		return position;
	}

	public List<T> getContents() {
		return mContent;
	}

	/** Shows a copy of contents in place of the current items; null empties the list. */
	public void setContents(List<T> contents) {
		mContent = contents == null ? new ArrayList<T>() : new ArrayList<T>(contents);
		notifyDataSetChanged();
	}

	public void addAll(Collection<? extends T> items) {
		if (items != null) {
			mContent.addAll(items);
		}
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		mContent.add(item);
		notifyDataSetChanged();
	}

	public void addItem(int position, T item) {
		mContent.add(position, item);
		notifyDataSetChanged();
	}

	public void removeItem(Object item) {
		// remove(Object) goes by equals and drops only the first match. When nothing matches, the
		// list stays as is but observers are still notified.
		mContent.remove(item);
		notifyDataSetChanged();
	}
}
