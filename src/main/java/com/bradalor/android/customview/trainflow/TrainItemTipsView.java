/*
 * Shows a titled block of scrollable text with an overflow icon. onCreateContentView inflates
 * train_item_tips and caches the title, icon, scroll view and text view. The setters write into
 * those cached views.
 */
package com.bradalor.android.customview.trainflow;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.EnableScrollView;

public class TrainItemTipsView extends TrainItemMaskedView {
	TextView mTitle;
	ImageView mOverflow;
	EnableScrollView mScrollView;
	TextView mTextView;

	public TrainItemTipsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TrainItemTipsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrainItemTipsView(Context context) {
		this(context, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// After the normal pass, text shorter than the scroll area is measured again at exactly
		// the scroll view's height. For example, 120px of text in a 200px scroll view is measured
		// as 200px tall, so the text view fills the visible area. Taller text keeps its own height
		// so it can scroll.
		int tvHeight = mTextView.getMeasuredHeight();
		int sHeight = mScrollView.getMeasuredHeight();
		if (tvHeight <= sHeight) {
			int w = MeasureSpec.makeMeasureSpec(mTextView.getMeasuredWidth(), MeasureSpec.EXACTLY);
			int h = MeasureSpec.makeMeasureSpec(sHeight, MeasureSpec.EXACTLY);
			mTextView.measure(w, h);
		}
	}

	@Override
	protected View onCreateContentView() {
		LinearLayout group = (LinearLayout) mInflater.inflate(R.layout.train_item_tips, null);
		mTitle = (TextView) group.findViewById(R.id.train_item_tips_title);
		mOverflow = (ImageView) group.findViewById(R.id.train_item_tips_overflow);
		mScrollView = (EnableScrollView) group.findViewById(R.id.train_item_tips_scrollview);
		mTextView = (TextView) group.findViewById(R.id.train_item_tips_content);
		return group;
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setContent(String content) {
		mTextView.setText(content);
		// Only the String overload sets the overflow icon. The Spanned overload below leaves it
		// untouched.
		mOverflow.setImageResource(R.drawable.icon_train_text_big_more);
	}

	public void setScrollable(boolean scrollable) {
		mScrollView.setScrollable(scrollable);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// The text view also gets the listener, so a tap on the text fires the same callback as a
		// tap on the item.
		mTextView.setOnClickListener(l);
	}

	public void setContent(Spanned fromHtml) {
		mTextView.setText(fromHtml);
	}

	public void setTitleTextAppearance(int resid) {
		mTitle.setTextAppearance(getContext(), resid);
	}

	public void setDetailTextAppearance(int resid) {
		mTextView.setTextAppearance(getContext(), resid);
	}

	public EnableScrollView getScrollView() {
		return mScrollView;
	}

	public TextView getTitleView() {
		return mTitle;
	}
}
