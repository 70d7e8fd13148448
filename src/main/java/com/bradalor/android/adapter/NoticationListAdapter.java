package com.bradalor.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.displayer.AvatarRoundDisplayer;
import com.bradalor.android.model.Notification;
import com.bradalor.android.model.User;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Notification rows: who, what they wrote, when, and a preview of what it is about (the trip, the
 * note or node, the article, the attraction). A trip comment the user may manage gets a delete.
 */
public class NoticationListAdapter extends AbstractListAdapter<Notification> {

    static class ViewHolder {
        ImageView avatar;
        TextView username;
        TextView content;
        TextView time;
        View preview;
        ImageView previewImage;
        TextView previewText;
        View delete;
    }

    OnCommentPreviewClickListener onCommentPreviewClickListener;
    OnAvatarClickListener onAvatarClickListener;
    OnDeleteCommentListener onDeleteCommentListener;

    PrettyTime pt = new PrettyTime();

    public NoticationListAdapter(Context context, List<Notification> content,
            OnCommentPreviewClickListener onCommentPreviewClickListener) {
        super(context, content);
        // The preview listener is given only here. There is no setter for it.
        this.onCommentPreviewClickListener = onCommentPreviewClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Notification item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.notification_list_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.notification_item_avatar);
            holder.username = (TextView) convertView.findViewById(R.id.notification_item_username);
            holder.content = (TextView) convertView.findViewById(R.id.notification_item_content);
            holder.time = (TextView) convertView.findViewById(R.id.notification_item_time);
            holder.preview = convertView.findViewById(R.id.notification_item_preview);
            holder.previewImage = (ImageView) convertView.findViewById(R.id.notification_item_preview_image);
            holder.previewText = (TextView) convertView.findViewById(R.id.notification_item_preview_text);
            holder.delete = convertView.findViewById(R.id.notification_item_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The payload drives avatar, name, text and preview. When no field is filled, it is null
        // and these are all cleared.
        Notification.NotificationItem payload = getPayload(item);
        final User user = payload == null ? null : payload.getUser();
        ImageLoaderUtils.displayPic(user == null ? null : user.getImage(), holder.avatar, true, true,
                R.drawable.thumbnail_a_default, mDisplayer, false);
        holder.username.setText(user == null ? null : user.getName());
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the conversation list, the listener is called even when user is null.
                if (onAvatarClickListener != null) {
                    onAvatarClickListener.onAvatarClick(user);
                }
            }
        });
        holder.content.setText(payload == null ? null : payload.getText());
        // createdAt is in seconds.
        holder.time.setText(pt.format(new Date(item.getCreatedAt() * 1000L)));

        String previewText = null;
        String previewImage = null;
        // The trip's name and cover are the default. The first non-null of note, node or article
        // overrides them. A node replaces only the text, so the trip cover stays.
        if (payload instanceof Notification.TripNotification) {
            Notification.TripNotification tn = (Notification.TripNotification) payload;
            previewText = tn.getTripName();
            previewImage = tn.getTripFrontCoverPhotoUrl();
            if (tn.getNote() != null) {
                previewText = tn.getNote().getDescription();
                previewImage = tn.getNote().getPhotoUrl();
            } else if (tn.getNode() != null) {
                previewText = tn.getNode().getEntryName();
            } else if (tn.getArticle() != null) {
                previewText = tn.getArticle().getName();
                previewImage = tn.getArticle().getImageUrl();
            }
        } else if (payload instanceof Notification.ImageNotification) {
            previewImage = ((Notification.ImageNotification) payload).getImageUrl();
            if (payload instanceof Notification.AttractionNotification) {
                previewText = ((Notification.AttractionNotification) payload).getAttractionName();
            }
        }
        // An empty string counts as missing, like null. With both missing, the preview is hidden.
        if (TextUtils.isEmpty(previewText) && TextUtils.isEmpty(previewImage)) {
            holder.preview.setVisibility(View.GONE);
        } else {
            holder.preview.setVisibility(View.VISIBLE);
            // Set even when null, to clear a recycled row's text.
            holder.previewText.setText(previewText);
            holder.previewImage.setVisibility(TextUtils.isEmpty(previewImage) ? View.GONE : View.VISIBLE);
            ImageLoaderUtils.displayPic(previewImage, holder.previewImage, true, true, null, false);
        }
        // Set whatever the visibility. The listener gets the whole notification, not the payload.
        holder.preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCommentPreviewClickListener != null) {
                    onCommentPreviewClickListener.onCommentPreviewClick(item);
                }
            }
        });

        // Only trip comments with isManage true get a delete. The else branch hides it, because
        // the row may be recycled from one that had it.
        if (item.getTripComment() != null && item.getTripComment().isManage()) {
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteCommentListener != null) {
                        onDeleteCommentListener.onDeleteComment(item);
                    }
                }
            });
        } else {
            holder.delete.setVisibility(View.GONE);
        }
        return convertView;
    }

    /** The payload of the notification's kind: the one field the server filled. */
    static Notification.NotificationItem getPayload(Notification n) {
        // This order is the priority. If several fields are set, the first wins, e.g. a trip
        // comment over a trip like.
        Notification.NotificationItem[] payloads = { n.getTripComment(), n.getTripLike(), n.getTripFavorite(),
                n.getFriendTrip(), n.getTrip(), n.getFriend(), n.getUserEntry(), n.getAttractionContent(),
                n.getArticleSection(), n.getTipsFeedback() };
        for (Notification.NotificationItem payload : payloads) {
            if (payload != null) {
                return payload;
            }
        }
        return null;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener onAvatarClickListener) {
        this.onAvatarClickListener = onAvatarClickListener;
    }

    public void setOnDeleteCommentListener(OnDeleteCommentListener onDeleteCommentListener) {
        this.onDeleteCommentListener = onDeleteCommentListener;
    }

    public static interface OnCommentPreviewClickListener {
        public void onCommentPreviewClick(Notification item);
    }

    public static interface OnAvatarClickListener {
        public void onAvatarClick(User user);
    }

    public static interface OnDeleteCommentListener {
        public void onDeleteComment(Notification n);
    }

    BitmapDisplayer mDisplayer = new AvatarRoundDisplayer(mContext, mContext.getResources().getDimensionPixelSize(
            R.dimen.default_avatar_size_extra_small));
}
