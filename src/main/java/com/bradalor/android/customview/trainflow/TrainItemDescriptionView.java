package com.bradalor.android.customview.trainflow;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.EnableScrollView;

/**
 * A text item: an optional quote mark above the text, which sits inside a scroll view that can be
 * switched between scrollable and fixed.
 */
public class TrainItemDescriptionView extends TrainItemMaskedView {
	ImageView mQuoteView;
	EnableScrollView mScrollView;
	TextView mTextView;

	public TrainItemDescriptionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TrainItemDescriptionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrainItemDescriptionView(Context context) {
		this(context, null);
	}

	@Override
	protected View onCreateContentView() {
		Context context = getContext();
		LinearLayout group = new LinearLayout(context);
		group.setOrientation(LinearLayout.VERTICAL);
		group.setBackgroundColor(Color.WHITE);
		mQuoteView = new ImageView(context);
		mQuoteView.setImageResource(R.drawable.icon_train_quote);
		group.addView(mQuoteView);
		mScrollView = new EnableScrollView(context);
		mTextView = new TextView(context);
		mScrollView.addView(mTextView);
		// Height 0 with weight 1 gives the scroll view all the height below the quote, so long
		// text scrolls instead of growing the item.
		group.addView(mScrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return group;
	}

	public void setContent(CharSequence content) {
		mTextView.setText(content);
	}

	public void setTextViewTextAppearance(int resid) {
		mTextView.setTextAppearance(getContext(), resid);
	}

	public void setScrollable(boolean scrollable) {
		mScrollView.setScrollable(scrollable);
	}

	public void setTextGravity(int gravity) {
		mTextView.setGravity(gravity);
		// Filling the viewport stretches the text to the scroll view's height, so vertical gravity
		// has room to act.
		mScrollView.setFillViewport(true);
	}

	public void showQuote(boolean show) {
		// GONE rather than INVISIBLE, so the text moves up into the quote's space.
		mQuoteView.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
