/*
 * Abstract PagerAdapter that only adds a settable page-click listener, whose callback receives the
 * pager container, the page position and the clicked view.
 */
package com.bradalor.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapterWithPageClickeListener extends PagerAdapter{
	OnPageClickListener mPageClickListener;

	public void setOnPageClickListener(OnPageClickListener pageClickListener) {
		mPageClickListener = pageClickListener;
	}
	
	public interface OnPageClickListener{
		void onPageClick(ViewGroup container, int position, View view);
	}
}
