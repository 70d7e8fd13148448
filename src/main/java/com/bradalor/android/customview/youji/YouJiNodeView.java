package com.bradalor.android.customview.youji;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.TripNoteAdapter;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripHelper;
import com.bradalor.draggablegridview.customview.DraggableGridView;

import java.util.List;

/**
 * A place of a trip being edited: its title (type icon and name; the day's default node with no
 * place asks for one) over the grid of its notes, and a divider below.
 */
public class YouJiNodeView extends LinearLayout {

	BradaLorApplication mApplication;
	YouJiDraggableListView mDragParent;
	boolean mIsDefaultNode;
	TextView mTitleView;
	NodeContentView mContentView;
	View mDivider;

	public YouJiNodeView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int padding = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
		mTitleView = new TextView(context);
		mTitleView.setGravity(Gravity.CENTER_VERTICAL);
		mTitleView.setCompoundDrawablePadding(padding);
		mTitleView.setPadding(padding, padding, padding, padding);
		addView(mTitleView);
		mContentView = new NodeContentView(context);
		// Column width is a minimum that stretch mode widens, so the columns fill the row.
		mContentView.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.trip_photo_ass_photo_size));
		mContentView.setStretchMode(DraggableGridView.STRETCH_COLUMN_WIDTH);
		mContentView.setSpacingHorizontal(padding);
		mContentView.setSpacingVertial(padding);
		mContentView.setPadding(padding, 0, padding, padding);
		addView(mContentView);
		mDivider = new View(context);
		mDivider.setBackgroundResource(R.drawable.divider);
		// The divider is exactly 1 pixel tall, whatever the density.
		addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * Stored only; nothing in this view reads it.
	 */
	public void setApplication(BradaLorApplication application) {
		mApplication = application;
	}

	public void setDragParent(YouJiDraggableListView dragParent) {
		mDragParent = dragParent;
	}

	public void setIsDefaultNode(boolean isDefaultNode) {
		mIsDefaultNode = isDefaultNode;
	}

	public void setNode(Trip trip, Node node) {
		// Only the day's default node with no place name shows the "add a place" prompt; any other
		// node shows its name, even an empty one.
		if (mIsDefaultNode && TextUtils.isEmpty(node.getEntryName())) {
			// Zeros clear any icon left over when the row is reused.
			mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mTitleView.setText(R.string.edit_trip_add_place);
		} else {
			mTitleView.setCompoundDrawablesWithIntrinsicBounds(TripHelper.getNodeTypeIconRes64(node.getEntryType(),
					node.getAttractionType(), node.getUserEntry() != null && node.getUserEntry()), 0, 0, 0);
			mTitleView.setText(node.getEntryName());
		}
		// Notes are rebound on every call, so a reused row never keeps the previous node's notes.
		mContentView.setNotes(node.getCurrentNoteList());
	}

	public void setContentDividerVisibility(boolean visible) {
		mDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public TextView getNodeTitleView() {
		return mTitleView;
	}

	public NodeContentView getNodeContentView() {
		return mContentView;
	}

	/** The grid of a place's notes. */
	public static class NodeContentView extends DraggableGridView {
		List<Note> mNotes;

		public NodeContentView(Context context) {
			super(context);
		}

		/**
		 * A new adapter is made on every call, and getNote reads the same list, so positions match
		 * the adapter's.
		 */
		void setNotes(List<Note> notes) {
			mNotes = notes;
			setAdapter(new TripNoteAdapter(getContext(), notes));
		}

		/**
		 * Fails before setNotes has been called, or when the position is out of range.
		 */
		public Note getNote(int position) {
			return mNotes.get(position);
		}
	}
}
