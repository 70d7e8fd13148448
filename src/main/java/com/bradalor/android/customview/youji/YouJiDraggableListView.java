package com.bradalor.android.customview.youji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a trip's days and places being edited; its rows' views know it as their parent.
 */
public class YouJiDraggableListView extends ListView {

	/**
	 * Adds nothing to ListView; taking an AttributeSet lets it be inflated from XML.
	 */
	public YouJiDraggableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
