package com.bradalor.android.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.R;

/**
 * One row with a title on the left and its value on the right. Both can be given in the layout
 * (separateTitle, separateValue), e.g. a hint value shown until a real one is set.
 */
public class SeparateTitleValueView extends LinearLayout {
	TextView mTitleView;
	TextView mValueView;

	public SeparateTitleValueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mTitleView = new TextView(context);
		mValueView = new TextView(context);
		// Zero width with weight 1 gives the title all the space the value leaves, which pushes
		// the value to the right edge.
		addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mValueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// With null attrs, as from the one-argument constructor, both strings are null and the
		// views stay empty.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeparateTitleValueView);
		mTitleView.setText(a.getString(R.styleable.SeparateTitleValueView_separateTitle));
		mValueView.setText(a.getString(R.styleable.SeparateTitleValueView_separateValue));
		a.recycle();
	}

	public SeparateTitleValueView(Context context) {
		this(context, null);
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	public void setValue(String value) {
		mValueView.setText(value);
	}

	/**
	 * TextView never returns null text, so this gives "" when no value is set.
	 */
	public String getValue() {
		return mValueView.getText().toString();
	}

	public TextView getValueView() {
		return mValueView;
	}
}
