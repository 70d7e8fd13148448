package com.bradalor.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.model.Comment;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Lists comments with their author's avatar and a delete control on the signed-in user's own
 * comments. When preview is on, it also shows the commented note or node from the trip.
 */
public class CommentAdapter extends AbstractListAdapter<Comment> {
	PrettyTime pt = new PrettyTime();
	Trip trip;
	boolean showPreview;
	OnCommentPreviewClickListener mOnCommentPreviewClickListener;
	OnDeleteCommentListener mOnDeleteCommentListener;
	OnAvatarClickListener mOnAvatarClickListener;

	public CommentAdapter(Context context, Trip trip, List<Comment> content) {
		super(context, content);
		this.trip = trip;
	}

	class ViewHolder {
		ImageView avatar;
		TextView userName;
		TextView time;
		TextView content;
		View delete;
		View infoLayout;
		ImageView photoView;
		View nodeLayout;
		ImageView nodeIcon;
		TextView nodeName;
		TextView descriptionView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_list_item, null);

			holder = new ViewHolder();
			holder.avatar 			= (ImageView) convertView.findViewById(R.id.comment_item_avatar);
			holder.userName 		= (TextView) convertView.findViewById(R.id.comment_content_item_user);
			holder.content 			= (TextView) convertView.findViewById(R.id.comment_content_item_content);
			holder.time 			= (TextView) convertView.findViewById(R.id.comment_content_item_time);
			holder.delete 			= convertView.findViewById(R.id.comment_item_delete);
			holder.infoLayout 		= convertView.findViewById(R.id.comment_item_info);
			holder.photoView 		= (ImageView) convertView.findViewById(R.id.comment_item_photo);
			holder.nodeLayout 		= convertView.findViewById(R.id.comment_item_node_layout);
			holder.nodeIcon 		= (ImageView) convertView.findViewById(R.id.comment_item_node_type_icon);
			holder.nodeName 		= (TextView) convertView.findViewById(R.id.comment_item_node_name);
			holder.descriptionView 	= (TextView) convertView.findViewById(R.id.comment_item_description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Comment item = getItem(position);

		if (item.getCurrentUser() != null) {
			ImageLoaderUtils.displayPic(item.getCurrentUser().getImage(), holder.avatar,
					true, true, R.drawable.thumbnail_a_default, null, false);
			holder.userName.setText(item.getCurrentUser().getName());
		} else {
			ImageLoaderUtils.displayPic(null, holder.avatar, true, true, R.drawable.thumbnail_a_default, null, false);
			holder.userName.setText("");
		}
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnAvatarClickListener != null && item.getCurrentUser() != null) {
					mOnAvatarClickListener.onAvatarClick(item);
				}
			}
		});
		holder.content.setText(item.getText());
		// createdAt is in seconds.
		holder.time.setText(pt.format(new Date(item.getCreatedAt() * 1000L)));
		// Only the author sees the delete control of a comment.
		CurrentUser user = BradaLorApplication.getCurrentUser();
		boolean own = user != null && item.getCurrentUser() != null && item.getCurrentUser().getRemoteId() != null
				&& item.getCurrentUser().getRemoteId().longValue() == user.getId();
		holder.delete.setVisibility(own ? View.VISIBLE : View.GONE);
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDeleteCommentListener != null) {
					mOnDeleteCommentListener.onDeleteComment(item);
				}
			}
		});
		holder.infoLayout.setVisibility(View.GONE);
		if (showPreview && trip != null) {
			Commentable previewItem = null;
			if (Commentable.CommentableType.Note.toString().equals(item.getCommentableType())) {
				Note note = TripHelper.getTripNote(trip, item.getCommentableId(), false);
				if (note != null && note.getCurrentPhoto() != null) {
					ImageLoaderUtils.displayPic(note.getCurrentPhoto().getUrl() + "-thumb",
							holder.photoView, true, true, null, false);
					showPreviewPart(holder, holder.photoView);
					previewItem = note;
				} else if (note != null && note.getCurrentVideo() == null && !TextUtils.isEmpty(note.getDescription())) {
					holder.descriptionView.setText(note.getDescription());
					showPreviewPart(holder, holder.descriptionView);
					previewItem = note;
				}
			} else if (Commentable.CommentableType.Node.toString().equals(item.getCommentableType())) {
				Node node = TripHelper.getTripNode(trip, item.getCommentableId(), false);
				if (node != null) {
					holder.nodeName.setText(node.getEntryName());
					boolean isCustomEntry = node.getUserEntry() == null ? false : node.getUserEntry().booleanValue();
					holder.nodeIcon.setImageResource(TripHelper.getNotificationNodeTypeIconRes(
							node.getEntryType(), node.getAttractionType(), isCustomEntry));
					showPreviewPart(holder, holder.nodeLayout);
					previewItem = node;
				}
			}
			final Commentable commentable = previewItem;
			holder.infoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnCommentPreviewClickListener != null) {
						mOnCommentPreviewClickListener.onCommentPreviewClick(commentable);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Shows the preview area with only the given part of it.
	 */
	void showPreviewPart(ViewHolder holder, View part) {
		holder.infoLayout.setVisibility(View.VISIBLE);
		holder.photoView.setVisibility(part == holder.photoView ? View.VISIBLE : View.GONE);
		holder.descriptionView.setVisibility(part == holder.descriptionView ? View.VISIBLE : View.GONE);
		holder.nodeLayout.setVisibility(part == holder.nodeLayout ? View.VISIBLE : View.GONE);
	}

	public interface OnCommentPreviewClickListener {
		public void onCommentPreviewClick(Commentable commentable);
	}

	public interface OnDeleteCommentListener {
		public void onDeleteComment(Comment comment);
	}

	public interface OnAvatarClickListener {
		public void onAvatarClick(Comment comment);
	}

	public void setShowPreview(boolean value) {
		showPreview = value;
	}

	public void setOnCommentPreviewClickListener(OnCommentPreviewClickListener l) {
		mOnCommentPreviewClickListener = l;
	}

	public void setOnDeleteCommentListener(OnDeleteCommentListener l) {
		mOnDeleteCommentListener = l;
	}

	public void setOnAvatarClickListener(OnAvatarClickListener l) {
		mOnAvatarClickListener = l;
	}
}
