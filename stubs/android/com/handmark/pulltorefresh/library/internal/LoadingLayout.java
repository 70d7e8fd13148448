// Stand-in for handmark Android-PullToRefresh's internal.LoadingLayout (the library is not served
// as a jar): the header/footer a pull shows, a spinner with a line of text saying the pull's state.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;

public class LoadingLayout extends FrameLayout {

	protected final Mode mMode;
	protected final Orientation mScrollDirection;
	protected final ProgressBar mProgressBar;
	protected final TextView mTextView;

	public LoadingLayout(Context context, Mode mode, Orientation scrollDirection, TypedArray attrs) {
		super(context);
		mMode = mode;
		mScrollDirection = scrollDirection;
		LinearLayout inner = new LinearLayout(context);
		inner.setGravity(Gravity.CENTER);
		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminate(true);
		mProgressBar.setVisibility(INVISIBLE);
		inner.addView(mProgressBar, new LinearLayout.LayoutParams(getContentSize() / 2, getContentSize() / 2));
		mTextView = new TextView(context);
		inner.addView(mTextView);
		addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, getContentSize()));
		reset();
	}

	/** Height of a vertical header (width of a horizontal one): 60dp. */
	public final int getContentSize() {
		return Math.round(60 * getResources().getDisplayMetrics().density);
	}

	/** scale: how far the pull has gone, 1 = the whole header shows. */
	public void onPull(float scale) {
	}

	public void pullToRefresh() {
		mTextView.setText(mMode == Mode.PULL_FROM_END ? "Pull up to refresh" : "Pull down to refresh");
	}

	public void releaseToRefresh() {
		mTextView.setText("Release to refresh");
	}

	public void refreshing() {
		mProgressBar.setVisibility(VISIBLE);
		mTextView.setText("Loading...");
	}

	public void reset() {
		mProgressBar.setVisibility(INVISIBLE);
		pullToRefresh();
	}
}
