package com.bradalor.android.customview.youji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text note of a trip, shown as its text.
 */
public class YouJiDraggableNoteView extends TextView {

	public YouJiDraggableNoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YouJiDraggableNoteView(Context context) {
		this(context, null);
	}
}
