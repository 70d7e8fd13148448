/*
 * Wraps a YouJiDraggableScrollView, inflated from a layout, in vertical pull-to-refresh behaviour.
 * A pull from the start is allowed only at scroll position 0, and a pull from the end only once
 * the content is scrolled to its bottom. Both touch entry points are overridden so that, while the
 * inner view reports isDragging, every event is left to it and any pull state is reset to RESET;
 * otherwise the usual slop, direction and mode checks decide when a pull starts, and release
 * either starts a refresh, settles the header or resets. Header and footer loading layouts are
 * TripHeader instances created invisible.
 */
package com.bradalor.android.customview.youji;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.bradalor.android.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class PullToRefreshDraggableScrollView extends PullToRefreshBase<YouJiDraggableScrollView> {

	public PullToRefreshDraggableScrollView(Context context) {
		super(context);
	}

	public PullToRefreshDraggableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshDraggableScrollView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshDraggableScrollView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected YouJiDraggableScrollView createRefreshableView(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View scrollView = inflater.inflate(R.layout.pulltorefresh_youji_draggablescrollview, null);
		// The cast below requires the layout's root to be a YouJiDraggableScrollView; any other
		// root throws ClassCastException.
		scrollView.setId(R.id.scrollview);
		return (YouJiDraggableScrollView)scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View scrollViewChild = mRefreshableView.getChildAt(0);
		if (null != scrollViewChild) {
			// Example: child 2000 tall inside an 800-tall view is ready once scrollY reaches 1200;
			// with no child it is never ready.
			return mRefreshableView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
		}
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Checked before the enabled flag, so an item drag inside the scroll view always wins over
		// a pull and cancels any pull in progress.
		if(mRefreshableView.isDragging()){
			if (mState != State.RESET) {
				setState(State.RESET);
			}
			return false;
		}
		
		if (!isPullToRefreshEnabled()) {
			return false;
		}

		final int action = event.getAction();

		// Release or cancel ends any tracked pull, and these events are never intercepted.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}

		// Once a pull is recognised, every later event up to release is intercepted.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				if (isRefreshing()) {
					mLastMotionY = event.getY();
					mLastMotionX = event.getX();
					// While refreshing, the start point is moved up by twice the header size, e.g.
					// header 100 and touch at y 500 give an initial y of 300.
					mInitialMotionY = mLastMotionY - (int) (getHeaderSize() * 2.0f);
				} else {
					mLastMotionY = mInitialMotionY = event.getY();
					mLastMotionX = mInitialMotionX = event.getX();
				}
				// A down event is never intercepted here; it only records the start point.
				mIsBeingDragged = false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// While refreshing with scrolling disabled, moves are intercepted so the content
			// cannot scroll.
			if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
				return true;
			}

			if (isReadyForPull()) {
				final float y = event.getY(), x = event.getX();
				final float diff, oppositeDiff;

				switch (getPullToRefreshScrollDirection()) {
					case HORIZONTAL:
						diff = x - mLastMotionX;
						oppositeDiff = y - mLastMotionY;
						break;

					case VERTICAL:
					default:
						diff = y - mLastMotionY;
						oppositeDiff = x - mLastMotionX;
						break;
				}
				final float absDiff = Math.abs(diff);

				// The move must exceed the touch slop and, when filtering is on, be larger along
				// the pull axis than across it, e.g. slop 8 with dy 12 and dx 5 passes.
				if (absDiff > mTouchSlop && (!mFilterTouchEvents || absDiff > Math.abs(oppositeDiff))) {
					// Check that we are mode that supports Pull-to-Refresh
					if (mMode.showHeaderLoadingLayout() && isReadyForPullStart() && (diff >= 1f || isRefreshing())) {
						mLastMotionY = y;
						mLastMotionX = x;
						mIsBeingDragged = true;
						// In BOTH mode the current mode records which end is being pulled.
						if (mMode == Mode.BOTH) {
							mCurrentMode = Mode.PULL_FROM_START;
						}
					} else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
						// An upward move of at least one pixel at the bottom starts a footer pull.
						mLastMotionY = y;
						mLastMotionX = x;
						mIsBeingDragged = true;
						if (mMode == Mode.BOTH) {
							mCurrentMode = Mode.PULL_FROM_END;
						}
					}
				}
			}
			break;
		}

		return mIsBeingDragged;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Same drag check as in interception, so the inner view keeps every event while it is
		// dragging.
		if(mRefreshableView.isDragging()){
			if (mState != State.RESET) {
				setState(State.RESET);
			}
			return false;
		}
		
		if (!isPullToRefreshEnabled()) {
			return false;
		}

		// If we're refreshing, and the flag is set. Eat the event
		if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
			return true;
		}

		// A down event touching a screen edge is not handled.
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				if (mIsBeingDragged) {
					mLastMotionY = event.getY();
					mLastMotionX = event.getX();
					// Tracks the latest position and hands off to pullEvent while a pull is under
					// way.
					pullEvent();
					return true;
				}
				break;
			}

			case MotionEvent.ACTION_DOWN: {
				if (isReadyForPull()) {
					if (isRefreshing()) {
						mLastMotionY = event.getY();
						mLastMotionX = event.getX();
						mInitialMotionY = mLastMotionY - (int) (getHeaderSize() * 2.0f);
					} else {
						mLastMotionY = mInitialMotionY = event.getY();
						mLastMotionX = mInitialMotionX = event.getX();
					}
					// Consuming a down event at a pull-ready position lets the following move
					// events arrive here.
					return true;
				}
				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				if (mIsBeingDragged) {
					mIsBeingDragged = false;

					// A release past the trigger point starts refreshing only when at least one
					// refresh listener is registered.
					if (mState == State.RELEASE_TO_REFRESH && (null != mOnRefreshListener || null != mOnRefreshListener2)) {
						setState(State.REFRESHING, true);
						return true;
					}

					// If we're already refreshing, settle on the header if pulled past half of it, otherwise reset
					if (isRefreshing()) {
						// Example with header 100: scrollY -60 is below -50, so the header scrolls
						// fully open to -100; scrollY -30 resets instead.
						if(getScrollY()< -getHeaderSize()/2){
							smoothScrollTo(-getHeaderSize());
						}else{
							setState(State.RESET);
						}
						return true;
					}

					// If we haven't returned by here, then we're not in a state
					// to pull, so just reset
					setState(State.RESET);

					return true;
				}
				break;
			}
		}

		return false;
	}

	@Override
	protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
		LoadingLayout header = new TripHeader(context, mode, Orientation.VERTICAL, attrs);
		// Starts invisible.
		header.setVisibility(View.INVISIBLE);
		return header;
	}

}
