package com.bradalor.android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

/**
 * An on/off button.
 */
public class ToggleBtn extends ToggleButton {

	public ToggleBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToggleBtn(Context context) {
		this(context, null);
	}

	public interface OnCheckedChangedListener {
		/**
		 * Receives the view and its new checked state.
		 */
		void onCheckChanged(View view, boolean checked);
	}
}
