/*
 * Base frame that stacks a content view and an optional mask view, with the mask added on top. The
 * constructor builds both through the two abstract factory methods. The visibility setters ignore
 * a missing child.
 */
package com.bradalor.android.customview.trainflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bradalor.android.R;

public abstract class TrainItemView extends FrameLayout {
	protected View mContentView;
	protected View mMaskView;
	protected int mNodeWidth;
	protected LayoutInflater mInflater;
	
	public TrainItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Node width starts from the default dimension and can be changed later with setNodeWidth.
		mNodeWidth = context.getResources().getDimensionPixelSize(R.dimen.train_flow_item_default_width);
		// The inflater must be set before the factory calls below, since subclasses inflate their
		// layouts with it.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// These run from the superclass constructor, before subclass field initializers. A
		// subclass field given an initializer would overwrite the view assigned here.
		mContentView = onCreateContentView();
		mMaskView = onCreateMaskView();
		if (mContentView != null) {
			addView(mContentView);
		}
		if (mMaskView != null) {
			addView(mMaskView);
		}
	}
	
	public TrainItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TrainItemView(Context context) {
		this(context, null);
	}
	
	protected abstract View onCreateContentView();
	protected abstract View onCreateMaskView();
	
	public View getContentView() {
		return mContentView;
	}
	
	public View getMaskView() {
		return mMaskView;
	}
	
	public void setContentViewVisibility(int visibility) {
		if (mContentView != null) {
			mContentView.setVisibility(visibility);
		}
	}
	
	public void setMaskViewVisibility(int visibility) {
		if (mMaskView != null) {
			mMaskView.setVisibility(visibility);
		}
	}
	
	public void setNodeWidth(int width) {
		mNodeWidth = width;
	}
}
