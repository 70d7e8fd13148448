package com.bradalor.android.customview.youji;

import android.content.Context;
import android.content.res.TypedArray;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * The pull header of the trip being edited.
 */
public class TripHeader extends LoadingLayout {

	/**
	 * Only hands everything to LoadingLayout; the mode and scroll direction reach the library
	 * layout unchanged.
	 */
	public TripHeader(Context context, Mode mode, Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
	}
}
