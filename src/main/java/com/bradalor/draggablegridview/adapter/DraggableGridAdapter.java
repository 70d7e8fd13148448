package com.bradalor.draggablegridview.adapter;

import android.content.Context;
import android.view.View;

/**
 * The cells of a DraggableGridView: their count, items and views.
 */
public abstract class DraggableGridAdapter {

	protected Context mContext;

	public DraggableGridAdapter(Context context) {
		mContext = context;
	}

	public abstract int getCount();

	public abstract Object getItem(int position);

	/**
	 * setAdapter asks for each position once, with a null convertView, and keeps the views.
	 */
	public abstract View getView(int position, View convertView);
}
