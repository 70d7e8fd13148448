package com.bradalor.android.customview.trainflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.R;

/**
 * A train item with an operation mask over its content: along the bottom the like and comment
 * counts of the item and a "more" button for its menu. The mask leaves taps elsewhere to the item.
 */
public abstract class TrainItemMaskedView extends TrainItemView {
	TextView mLikeMask;
	TextView mCommentMask;
	TextView mMoreMask;

	public TrainItemMaskedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TrainItemMaskedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrainItemMaskedView(Context context) {
		this(context, null);
	}

	@Override
	protected View onCreateMaskView() {
		Context context = getContext();
		// The full-size frame only positions the bar, which sits at the bottom right.
		FrameLayout mask = new FrameLayout(context);
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		// Hints serve as labels until a count is set as text.
		mLikeMask = maskButton(bar, R.string.read_trip_mask_like);
		mCommentMask = maskButton(bar, R.string.read_trip_mask_comment);
		mMoreMask = maskButton(bar, R.string.read_trip_mask_more);
		mask.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		return mask;
	}

	private TextView maskButton(LinearLayout bar, int hint) {
		TextView button = new TextView(getContext());
		button.setHint(hint);
		// The same colour list for text and hint keeps a labelled button and a counted one looking
		// alike.
		button.setTextColor(getResources().getColorStateList(R.color.train_mask_text));
		button.setHintTextColor(getResources().getColorStateList(R.color.train_mask_text));
		button.setBackgroundResource(R.drawable.train_mask_button);
		// The same padding on all four sides, in pixels.
		int padding = getResources().getDimensionPixelSize(R.dimen.train_flow_mask_padding);
		button.setPadding(padding, padding, padding, padding);
		// Buttons are added in call order, so left to right they read like, comment, more.
		bar.addView(button);
		return button;
	}

	/** Shows or hides the like and comment counts. */
	public void setMaskEnable(boolean enable) {
		// GONE, so the remaining buttons close up toward the right.
		mLikeMask.setVisibility(enable ? View.VISIBLE : View.GONE);
		mCommentMask.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setMoreMaskEnable(boolean enable) {
		mMoreMask.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public TextView getLikeMask() {
		return mLikeMask;
	}

	public TextView getCommentMask() {
		return mCommentMask;
	}

	public View getMoreMask() {
		return mMoreMask;
	}
}
