package com.bradalor.android.adapter;

import android.content.Context;
import android.view.View;

/**
 * Base of the adapters that hand a train flow one new view per item, with no recycling.
 */
public abstract class TrainFlowBaseAdapter {
	protected Context mContext;

	public TrainFlowBaseAdapter(Context context) {
		mContext = context;
	}

	public abstract int getCount();

	public abstract Object getItem(int position);

	/**
	 * Each call must build its own view for position; no earlier view is handed back for reuse.
	 */
	public abstract View getView(int position);
}
