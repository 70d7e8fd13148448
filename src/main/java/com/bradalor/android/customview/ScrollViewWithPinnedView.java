/*
 * Turns a ScrollView into a sticky-header host: on each scroll change it finds which registered
 * pinned view has moved up under the action bar and shows a snapshot of it in a separate shadow
 * ImageView supplied by the caller. Pinned views are kept in on-screen order in a list, and
 * snapshots taken from each view's drawing cache are remembered per view through weak references.
 * setPinnedShadowView and setActionBarHeight need to be called first; nothing happens while the
 * shadow view is null or no pinned views exist. recycle drops all of this state, and a later
 * addPinnedView rebuilds the list and map through init.
 */
package com.bradalor.android.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ScrollViewWithPinnedView extends ScrollView {

	private ImageView shadowView;
	private ArrayList<View> mPinnedViews;
	private int actionBarHeight;
	/**
	 * Reused buffer for getLocationOnScreen: index 0 is screen x, index 1 is screen y.
	 */
	private int[] localtion = new int[2];
	/**
	 * Snapshot cache keyed by pinned view; the weak references let the bitmaps be collected.
	 */
	private HashMap<View, WeakReference<Bitmap>> shadowBitmaps;

	public ScrollViewWithPinnedView(Context context) {
		super(context);
		init();
	}

	public ScrollViewWithPinnedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setPinnedShadowView(ImageView imageView) {
		this.shadowView = imageView;
	}

	private void init() {
		this.mPinnedViews = new ArrayList<View>();
		shadowBitmaps = new HashMap<View, WeakReference<Bitmap>>();
	}

	public void addPinnedView(View view) {
		if (view != null) {
			if (mPinnedViews == null) {
				init();
			}
			mPinnedViews.add(view);
		}
	}

	public void addIndexPinnedView(int index, View view) {
		if (view != null) {
			mPinnedViews.add(index, view);
		}
	}

	public void removeIndex(int index) {
		// The cached snapshot is dropped before the view leaves the list, since the view is needed
		// as the map key.
		shadowBitmaps.remove(mPinnedViews.get(index));
		mPinnedViews.remove(index);
	}

	public void setActionBarHeight(int height) {
		this.actionBarHeight = height;
	}

	public void hideSpinnedView() {
		shadowView.setVisibility(GONE);
	}

	public void setPinnedViews(ArrayList<View> views) {
		// Keeps the caller's list itself, so later changes the caller makes to it show up here.
		this.mPinnedViews = views;
	}

	public void clearPinnedViews() {
		if (mPinnedViews != null) {
			mPinnedViews.clear();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (shadowView == null || mPinnedViews.size() == 0) {
			return;
		}
		View topPinnedView = mPinnedViews.get(0);
		topPinnedView.getLocationOnScreen(localtion);
		int localtionY = localtion[1];
		// Screen y at or above which a pinned view counts as under the bar, e.g. action bar 100
		// plus first view height 40 gives 140.
		int mHeight = actionBarHeight + topPinnedView.getMeasuredHeight();
		if (localtionY <= mHeight) {
			shadowView.setVisibility(VISIBLE);
			int i = 0, pos = -1;
			// Pick the last pinned view that has scrolled under the action bar
			for (i = 0; i < mPinnedViews.size(); i++) {
				View currentView = mPinnedViews.get(i);
				currentView.getLocationOnScreen(localtion);
				// Example with threshold 140 and views at y 80, 120 and 300: the loop stops at i =
				// 2 and picks index 1; if the very first view is already below the threshold, pos
				// is clamped to 0.
				if (localtion[1] > mHeight) {
					if (i < mPinnedViews.size()) {
						pos = i - 1;
						if (pos < 0)
							pos = 0;
					}
					break;
				}
			}
			// Every pinned view is at or above the threshold, so the last one is shown.
			if (pos == -1) {
				pos = mPinnedViews.size() - 1;
			}
			View pinnedView = mPinnedViews.get(pos);
			// First time this view is shown, its drawing cache is built and stored; if no bitmap
			// comes back, the shadow keeps its previous image.
			if (shadowBitmaps.get(pinnedView) == null) {
				pinnedView.buildDrawingCache();
				Bitmap bmp = pinnedView.getDrawingCache();
				if (bmp != null) {
					shadowView.setImageBitmap(bmp);
					shadowBitmaps.put(pinnedView, new WeakReference<Bitmap>(bmp));
				}
				return;
			} else {
				// Later scrolls reuse the stored snapshot without rebuilding the drawing cache.
				Bitmap bm = shadowBitmaps.get(pinnedView).get();
				shadowView.setImageBitmap(bm);
				return;
			}
		} else {
			// The first pinned view is still below the threshold, so no sticky copy is shown.
			shadowView.setVisibility(GONE);
		}
	}

	public void recycle() {
		shadowBitmaps.clear();
		mPinnedViews.clear();
		mPinnedViews = null;
		shadowView = null;
	}

}
