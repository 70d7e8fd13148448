/*
 * Fills rows of a trip's comment list with the commenter's avatar, name, text and relative time,
 * and optionally a preview of what was commented on. With preview on, the comment's commentable
 * type and id are resolved against the trip through TripHelper to show a note's photo or text, or
 * a node's name and type icon. Clicking a preview passes the target's remote id and id type to the
 * registered listener. Preview stays hidden until setShowPreview(true), because the constructor
 * leaves showPreview at false.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.youji.YouJiDraggableNoteView;
import com.bradalor.android.model.Comment;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class TripCommentAdapter extends AbstractListAdapter<Comment> {
	/**
	 * One instance formats every row's creation time as a relative phrase.
	 */
	PrettyTime pt = new PrettyTime();
	Trip trip;
	/**
	 * Read on every getView call, so a change shows once the list redraws its rows.
	 */
	boolean showPreview;
	OnCommentPreviewClickListener mOnCommentPreviewClickListener;

	public TripCommentAdapter(Context context, List<Comment> content, Trip trip, OnCommentPreviewClickListener l) {
		super(context, content);
		this.trip 		= trip;
		setOnCommentPreviewClickListener(l);
	}

	class ViewHolder {
		ImageView avatar;
		TextView userName;
		TextView time;
		TextView content;
		YouJiDraggableNoteView descriptionView;
		ImageView photoView;
		ImageView nodeIcon;
		TextView nodeName;
		LinearLayout nodeLayout;
		FrameLayout infoLayout;
		View photoLayout;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.trip_read_comment_list_item, null);

			holder = new ViewHolder();
			holder.avatar 			= (ImageView) convertView.findViewById(R.id.comment_item_avatar);
			holder.userName 		= (TextView) convertView.findViewById(R.id.comment_content_item_user);
			holder.content 			= (TextView) convertView.findViewById(R.id.comment_content_item_content);
			holder.time 			= (TextView) convertView.findViewById(R.id.comment_content_item_time);
			holder.descriptionView 	= (YouJiDraggableNoteView) convertView.findViewById(R.id.comment_item_description);
			holder.photoView 		= (ImageView) convertView.findViewById(R.id.comment_item_photo);
			holder.nodeLayout 		= (LinearLayout) convertView.findViewById(R.id.comment_item_node_layout);
			holder.nodeIcon 		= (ImageView) convertView.findViewById(R.id.comment_item_node_type_icon);
			holder.nodeName 		= (TextView) convertView.findViewById(R.id.comment_item_node_name);
			holder.infoLayout 		= (FrameLayout) convertView.findViewById(R.id.comment_item_info);
			holder.photoLayout 		= convertView.findViewById(R.id.comment_item_photo_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Comment item = getItem(position);

		ImageLoaderUtils.displayPic(item.getCurrentUser().getImage(), holder.avatar,
				true, true, R.drawable.thumbnail_a_default, null, false);
		holder.userName.setText(item.getCurrentUser().getName());
		holder.content.setText(item.getText());
		// Creation time is in seconds; multiplying by the long 1000L gives Date its milliseconds
		// without int overflow, so 1,500,000,000 becomes 1,500,000,000,000.
		holder.time.setText(pt.format(new Date(item.getCreatedAt() * 1000L)));
		if(showPreview) {
			holder.infoLayout.setVisibility(View.VISIBLE);
			// Types are matched against the enum's toString; only Note and Node get a preview, and
			// any other type hides the info area.
			if (Commentable.CommentableType.Note.toString().equals(item.getCommentableType())) {
				// 评论的是笔记
				final Note note = TripHelper.getTripNote(trip, item.getCommentableId(), false);

				// A note shows its photo, or its description when it has no photo or video and the
				// text is non-empty; a missing note, a video note or an empty text note hides the
				// whole info area.
				if (note != null) {
					if (note.getCurrentPhoto() != null) {
						// The preview loads the remote photo URL with a -thumb suffix.
						ImageLoaderUtils.displayPic(note.getCurrentPhoto().getUrl() + "-thumb", 
								holder.photoView, true, true, null, false);
						holder.photoLayout.setVisibility(View.VISIBLE);
						holder.nodeLayout.setVisibility(View.GONE);
						holder.descriptionView.setVisibility(View.GONE);
						// A click handler is attached only when a listener is set at bind time;
						// the field is read again when the click happens.
						if (mOnCommentPreviewClickListener != null) {
							holder.photoLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mOnCommentPreviewClickListener.onCommentPreviewClick(note.getRemoteId(), note.getIdType());
								}
							});
						}
					} else if (note.getCurrentVideo() == null && !TextUtils.isEmpty(note.getDescription())) {
						holder.descriptionView.setText(note.getDescription());
						holder.descriptionView.setVisibility(View.VISIBLE);
						holder.photoLayout.setVisibility(View.GONE);
						holder.nodeLayout.setVisibility(View.GONE);
						if (mOnCommentPreviewClickListener != null) {
							holder.descriptionView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mOnCommentPreviewClickListener.onCommentPreviewClick(
											note.getRemoteId(), note.getIdType());
								}
							});
						}
					} else {
						holder.infoLayout.setVisibility(View.GONE);
					}
				} else {
					holder.infoLayout.setVisibility(View.GONE);
				}
			} else if (Commentable.CommentableType.Node.toString().equals(item.getCommentableType())) {
				final Node node = TripHelper.getTripNode(trip, item.getCommentableId(), false);
				holder.nodeName.setText(node.getEntryName());
				// A null user-entry flag counts as not custom when picking the icon.
				boolean isCustomEntry = node.getUserEntry() == null ? false : node.getUserEntry().booleanValue();
				int iconRes = TripHelper.getNotificationNodeTypeIconRes(
						node.getEntryType(), node.getAttractionType(), isCustomEntry);
				holder.nodeIcon.setImageResource(iconRes);
				holder.nodeLayout.setVisibility(View.VISIBLE);
				holder.photoLayout.setVisibility(View.GONE);
				holder.descriptionView.setVisibility(View.GONE);
				if (mOnCommentPreviewClickListener != null) {
					holder.nodeLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnCommentPreviewClickListener.onCommentPreviewClick(node.getRemoteId(), node.getIdType());
						}
					});
				}
			} else {
				holder.infoLayout.setVisibility(View.GONE);
			}
		} else {
			holder.infoLayout.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Receives the remote id and id type of the note or node whose preview was tapped.
	 */
	public interface OnCommentPreviewClickListener {
		public void onCommentPreviewClick(long id, String idType);
	}

	/**
	 * Call before the list draws, or refresh it after, for rows to pick up the new value.
	 */
	public void setShowPreview(boolean value) {
		showPreview = value;
	}
	public boolean isShowPreview() {
		return showPreview;
	}

	public void setOnCommentPreviewClickListener(OnCommentPreviewClickListener l) {
		mOnCommentPreviewClickListener = l;
	}
}
