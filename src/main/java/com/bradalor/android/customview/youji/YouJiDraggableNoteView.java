package com.bradalor.android.customview.youji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bradalor.android.model.Note;

/**
 * A text note of a trip, shown as its text; it holds the note it shows.
 */
public class YouJiDraggableNoteView extends TextView {

	Note mNote;

	public YouJiDraggableNoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YouJiDraggableNoteView(Context context) {
		this(context, null);
	}

	/**
	 * Only records the note; the text is not set here, so the caller sets it.
	 */
	public void setNote(Note note) {
		mNote = note;
	}
}
