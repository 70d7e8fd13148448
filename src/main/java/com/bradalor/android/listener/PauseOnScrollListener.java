package com.bradalor.android.listener;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.widget.AbsHListView;

/**
 * The image loader's PauseOnScrollListener for the horizontal list: pauses loading while the list
 * is dragged and/or flung, resumes when it stops, and passes every event on.
 */
public class PauseOnScrollListener implements AbsHListView.OnScrollListener {
	private ImageLoader mImageLoader;
	private boolean mPauseOnScroll;
	private boolean mPauseOnFling;
	private AbsHListView.OnScrollListener mExternalListener;

	/**
	 * customListener may be null, in which case events go nowhere else.
	 */
	public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
			AbsHListView.OnScrollListener customListener) {
		mImageLoader = imageLoader;
		mPauseOnScroll = pauseOnScroll;
		mPauseOnFling = pauseOnFling;
		mExternalListener = customListener;
	}

	@Override
	public void onScrollStateChanged(AbsHListView view, int scrollState) {
		switch (scrollState) {
		// Idle always resumes, whatever the flags, so a pause from a drag or a fling is undone.
		case SCROLL_STATE_IDLE:
			mImageLoader.resume();
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			if (mPauseOnScroll) {
				mImageLoader.pause();
			}
			break;
		case SCROLL_STATE_FLING:
			if (mPauseOnFling) {
				mImageLoader.pause();
			}
			break;
		}
		// The outer listener gets the state after the loader has been paused or resumed.
		if (mExternalListener != null) {
			mExternalListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mExternalListener != null) {
			mExternalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
