package com.bradalor.android.customview.youji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.ScrollView;

/**
 * The scroll view of a trip being edited; it knows while an item of it is being dragged (from
 * the drag's start to its end), when pull-to-refresh leaves the touches alone.
 */
public class YouJiDraggableScrollView extends ScrollView {

	boolean mDragging;

	public YouJiDraggableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isDragging() {
		return mDragging;
	}

	@Override
	public boolean onDragEvent(DragEvent event) {
		// The drag is accepted at its start, and the flag stays set until the end action arrives;
		// every action still reaches ScrollView.
		if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
			mDragging = true;
			return true;
		} else if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
			mDragging = false;
		}
		return super.onDragEvent(event);
	}
}
