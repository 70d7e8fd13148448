/*
 * Supplies note cells to a draggable grid. Notes with a photo or video get a
 * YouJiDraggableMediaView, reusing the recycled view only when it already is one. Text-only notes
 * always get a newly built YouJiDraggableNoteView. The list is held by reference, and a null list
 * shows as empty.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bradalor.android.customview.youji.YouJiDraggableMediaView;
import com.bradalor.android.customview.youji.YouJiDraggableNoteView;
import com.bradalor.android.model.Note;
import com.bradalor.draggablegridview.adapter.DraggableGridAdapter;

import java.util.List;

public class TripNoteAdapter extends DraggableGridAdapter {
	
	LayoutInflater mInflater;

	List<Note> mNoteList;

	public TripNoteAdapter(Context context, List<Note> noteList) {
		super(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mNoteList = noteList;
	}

	/**
	 * Replaces the list without notifying; the grid shows the change only once the caller
	 * refreshes it.
	 */
	public void setContent(List<Note> noteList) {
		mNoteList = noteList;
	}

	@Override
	public int getCount() {
		return mNoteList == null ? 0 : mNoteList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNoteList == null ? null : mNoteList.get(position);
	}

	@Override
	public View getView(int position, View convertView) {
		final Note item = (Note) getItem(position);
		if (item.getCurrentPhoto() != null || item.getCurrentVideo() != null) {
			// A recycled view of any other class is discarded and a new media view is built.
			if (convertView == null || !(convertView instanceof YouJiDraggableMediaView)) {
				convertView = new YouJiDraggableMediaView(mContext);
			}
			((YouJiDraggableMediaView) convertView).setNote(item);
			return convertView;
		} else {
			YouJiDraggableNoteView draggableNoteView = new YouJiDraggableNoteView(
					mContext);
			draggableNoteView.setText(item.getDescription());
			draggableNoteView.setNote(item);
			return draggableNoteView;
		}
	}

}
