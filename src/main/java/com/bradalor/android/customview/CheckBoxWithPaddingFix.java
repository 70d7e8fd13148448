package com.bradalor.android.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox whose left padding keeps room for the box. Before Android 4.2 a left padding
 * replaced that room, so the text was drawn over the box.
 */
public class CheckBoxWithPaddingFix extends CheckBox {
	Drawable mButtonDrawable;

	public CheckBoxWithPaddingFix(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckBoxWithPaddingFix(Context context) {
		this(context, null);
	}

	@Override
	public void setButtonDrawable(Drawable d) {
		super.setButtonDrawable(d);
		// The drawable is kept because its width is needed in getCompoundPaddingLeft. The CheckBox
		// constructor calls this too, and the field has no initializer, so the value set then
		// survives.
		mButtonDrawable = d;
	}

	@Override
	public int getCompoundPaddingLeft() {
		int padding = super.getCompoundPaddingLeft();
		// From 4.2 on, the platform already adds the box width; adding it there as well would
		// double the gap.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && mButtonDrawable != null) {
			padding += mButtonDrawable.getIntrinsicWidth();
		}
		return padding;
	}
}
