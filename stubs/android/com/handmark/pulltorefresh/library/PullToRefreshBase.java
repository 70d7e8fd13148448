// Stand-in for handmark Android-PullToRefresh's PullToRefreshBase (the library is not served as a
// jar). It keeps the fields and hooks that the app's PullToRefreshDraggableScrollView reaches
// (protected here, and onInterceptTouchEvent/onTouchEvent not final): a LinearLayout of a header,
// the refreshable view and a footer, where a pull past the header's size starts a refresh.
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	static final float FRICTION = 2.0f;

	public enum Mode {
		/**
		 * The library's MANUAL_REFRESH_ONLY mode is left out here.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullToRefresh() {
			return this != DISABLED;
		}

		public boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		public boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public enum State {
		/**
		 * The library's MANUAL_REFRESHING and OVERSCROLLING states are left out; setRefreshing
		 * goes straight to REFRESHING.
		 */
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public enum AnimationStyle {
		ROTATE, FLIP
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	protected int mTouchSlop;
	protected float mLastMotionX, mLastMotionY;
	protected float mInitialMotionX, mInitialMotionY;
	protected boolean mIsBeingDragged = false;
	protected State mState = State.RESET;
	protected Mode mMode = Mode.PULL_FROM_START;
	protected Mode mCurrentMode;
	protected T mRefreshableView;
	protected boolean mScrollingWhileRefreshingEnabled = false;
	protected boolean mFilterTouchEvents = true;
	protected OnRefreshListener<T> mOnRefreshListener;
	protected OnRefreshListener2<T> mOnRefreshListener2;

	private FrameLayout mRefreshableViewWrapper;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		mMode = mode;
		init(context, null);
	}

	/**
	 * The animation style is ignored here; the library picks the loading layouts' look from it.
	 */
	public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
		this(context, mode);
	}

	/**
	 * XML attributes such as ptrMode are not read here, unlike the library; only
	 * createRefreshableView gets them.
	 */
	private void init(Context context, AttributeSet attrs) {
		setOrientation(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mHeaderLayout = createLoadingLayout(context, Mode.PULL_FROM_START, null);
		mFooterLayout = createLoadingLayout(context, Mode.PULL_FROM_END, null);
		boolean vertical = getOrientation() == VERTICAL;
		addView(mHeaderLayout, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderLayout.getContentSize())
				: new LayoutParams(mHeaderLayout.getContentSize(), LayoutParams.MATCH_PARENT));
		addView(mRefreshableViewWrapper, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f)
				: new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		addView(mFooterLayout, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, mFooterLayout.getContentSize())
				: new LayoutParams(mFooterLayout.getContentSize(), LayoutParams.MATCH_PARENT));
		updateUIForMode();
	}

	public abstract Orientation getPullToRefreshScrollDirection();

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
		return new LoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	protected FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			updateUIForMode();
		}
	}

	public final boolean isPullToRefreshEnabled() {
		return mMode.permitsPullToRefresh();
	}

	public final void setPullToRefreshEnabled(boolean enable) {
		setMode(enable ? Mode.PULL_FROM_START : Mode.DISABLED);
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/** Shows the header's refreshing state and calls the refresh listener, as a pull would. */
	public final void setRefreshing() {
		setRefreshing(true);
	}

	public final void setRefreshing(boolean doScroll) {
		if (!isRefreshing()) {
			setState(State.REFRESHING, doScroll);
		}
	}

	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	protected final int getHeaderSize() {
		return mHeaderLayout.getContentSize();
	}

	protected final int getFooterSize() {
		return mFooterLayout.getContentSize();
	}

	protected final void setState(State state, final boolean... params) {
		mState = state;
		switch (state) {
			case RESET:
				mIsBeingDragged = false;
				mHeaderLayout.reset();
				mFooterLayout.reset();
				smoothScrollTo(0);
				break;
			case PULL_TO_REFRESH:
				currentLoadingLayout().pullToRefresh();
				break;
			case RELEASE_TO_REFRESH:
				currentLoadingLayout().releaseToRefresh();
				break;
			case REFRESHING:
				if (mCurrentMode.permitsPullToRefresh()) {
					LoadingLayout layout = currentLoadingLayout();
					layout.setVisibility(View.VISIBLE);
					layout.refreshing();
					if (params.length > 0 && params[0]) {
						smoothScrollTo(mCurrentMode == Mode.PULL_FROM_END ? getFooterSize() : -getHeaderSize());
					}
				}
				// Called at once here; the library waits for the scroll to the header to finish
				// first.
				callRefreshListener();
				break;
		}
	}

	private LoadingLayout currentLoadingLayout() {
		return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	private void callRefreshListener() {
		if (null != mOnRefreshListener) {
			mOnRefreshListener.onRefresh(this);
		} else if (null != mOnRefreshListener2) {
			if (mCurrentMode == Mode.PULL_FROM_END) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	/** The header and footer sit outside the padding, so they show only when scrolled into view. */
	protected void updateUIForMode() {
		mHeaderLayout.setVisibility(mMode.showHeaderLoadingLayout() ? View.VISIBLE : View.GONE);
		mFooterLayout.setVisibility(mMode.showFooterLoadingLayout() ? View.VISIBLE : View.GONE);
		int start = mMode.showHeaderLoadingLayout() ? -getHeaderSize() : 0;
		int end = mMode.showFooterLoadingLayout() ? -getFooterSize() : 0;
		if (getOrientation() == VERTICAL) {
			setPadding(0, start, 0, end);
		} else {
			setPadding(start, 0, end, 0);
		}
		mCurrentMode = (mMode != Mode.BOTH) ? mMode : Mode.PULL_FROM_START;
	}

	protected final boolean isReadyForPull() {
		switch (mMode) {
			case PULL_FROM_START:
				return isReadyForPullStart();
			case PULL_FROM_END:
				return isReadyForPullEnd();
			case BOTH:
				return isReadyForPullEnd() || isReadyForPullStart();
			default:
				return false;
		}
	}

	/** Moves the header or footer into view by how far the touch has travelled since it started. */
	protected final void pullEvent() {
		final float initialMotionValue, lastMotionValue;
		if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
			initialMotionValue = mInitialMotionX;
			lastMotionValue = mLastMotionX;
		} else {
			initialMotionValue = mInitialMotionY;
			lastMotionValue = mLastMotionY;
		}
		final int newScrollValue, itemDimension;
		if (mCurrentMode == Mode.PULL_FROM_END) {
			newScrollValue = Math.round(Math.max(initialMotionValue - lastMotionValue, 0) / FRICTION);
			itemDimension = getFooterSize();
		} else {
			newScrollValue = Math.round(Math.min(initialMotionValue - lastMotionValue, 0) / FRICTION);
			itemDimension = getHeaderSize();
		}
		setHeaderScroll(newScrollValue);
		if (newScrollValue != 0 && !isRefreshing()) {
			LoadingLayout layout = currentLoadingLayout();
			layout.setVisibility(View.VISIBLE);
			layout.onPull(Math.abs(newScrollValue) / (float) itemDimension);
			if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
				setState(State.PULL_TO_REFRESH);
			} else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
				setState(State.RELEASE_TO_REFRESH);
			}
		}
	}

	protected final void setHeaderScroll(int value) {
		int max = Math.round((getOrientation() == VERTICAL ? getHeight() : getWidth()) / FRICTION);
		value = Math.min(max, Math.max(-max, value));
		if (getOrientation() == VERTICAL) {
			scrollTo(0, value);
		} else {
			scrollTo(value, 0);
		}
	}

	protected final void smoothScrollTo(int scrollValue) {
		final boolean vertical = getOrientation() == VERTICAL;
		ValueAnimator animator = ValueAnimator.ofInt(vertical ? getScrollY() : getScrollX(), scrollValue);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				scrollTo(vertical ? 0 : value, vertical ? value : 0);
			}
		});
		animator.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled()) {
			return false;
		}
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					mLastMotionX = mInitialMotionX = event.getX();
					mIsBeingDragged = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
					return true;
				}
				if (isReadyForPull()) {
					final float y = event.getY(), x = event.getX();
					final boolean horizontal = getPullToRefreshScrollDirection() == Orientation.HORIZONTAL;
					final float diff = horizontal ? x - mLastMotionX : y - mLastMotionY;
					final float oppositeDiff = horizontal ? y - mLastMotionY : x - mLastMotionX;
					final float absDiff = Math.abs(diff);
					if (absDiff > mTouchSlop && (!mFilterTouchEvents || absDiff > Math.abs(oppositeDiff))) {
						if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
							mLastMotionY = y;
							mLastMotionX = x;
							mIsBeingDragged = true;
							if (mMode == Mode.BOTH) {
								mCurrentMode = Mode.PULL_FROM_START;
							}
						} else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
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
		if (!isPullToRefreshEnabled()) {
			return false;
		}
		if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (mIsBeingDragged) {
					mLastMotionY = event.getY();
					mLastMotionX = event.getX();
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					mLastMotionX = mInitialMotionX = event.getX();
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					if (mState == State.RELEASE_TO_REFRESH && (null != mOnRefreshListener || null != mOnRefreshListener2)) {
						setState(State.REFRESHING, true);
					} else if (!isRefreshing()) {
						setState(State.RESET);
					}
					return true;
				}
				break;
		}
		return false;
	}
}
