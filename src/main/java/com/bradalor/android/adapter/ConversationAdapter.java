package com.bradalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.displayer.AvatarRoundDisplayer;
import com.bradalor.android.model.Message;
import com.bradalor.android.model.User;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * The messages of one conversation, oldest first, each with its sender's avatar.
 */
public class ConversationAdapter extends AbstractListAdapter<Message> {

    static class ViewHolder {
        ImageView avatar;
        TextView username;
        TextView content;
        TextView time;
    }

    public ConversationAdapter(Context context, List<Message> content) {
        super(context, content);
    }

    PrettyTime pt = new PrettyTime();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is used without a null check, so position must be within getCount.
        final Message item = getItem(position);
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.msg_center_conversation_item, null);

            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.conversation_item_avatar);
            holder.username = (TextView) convertView.findViewById(R.id.conversation_item_username);
            holder.content = (TextView) convertView.findViewById(R.id.conversation_item_content);
            holder.time = (TextView) convertView.findViewById(R.id.conversation_item_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final User sender = item.getSender();
        // A null sender passes a null URL and a null name, so a recycled row does not keep the
        // previous sender's name.
        ImageLoaderUtils.displayPic(sender == null ? null : sender.getImage(), holder.avatar, true, true,
                R.drawable.thumbnail_a_default, mDisplayer, false);
        holder.username.setText(sender == null ? null : sender.getName());
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a row without a sender are ignored.
                if (onAvatarClickListener != null && sender != null) {
                    onAvatarClickListener.onAvatarClick(sender);
                }
            }
        });
        holder.content.setText(item.getText());
        // createdAt is in seconds.
        holder.time.setText(pt.format(new Date(item.getCreatedAt() * 1000L)));
        return convertView;
    }

    /**
     * Inserts at position, e.g. 0 puts the items above all current ones. position must lie in
     * 0..getCount(), or List.addAll throws IndexOutOfBoundsException.
     */
    public void addAll(int position, List<Message> items) {
        mContent.addAll(position, items);
        notifyDataSetChanged();
    }

    OnAvatarClickListener onAvatarClickListener;

    public void setOnAvatarClickListener(OnAvatarClickListener onAvatarClickListener) {
        this.onAvatarClickListener = onAvatarClickListener;
    }

    public static interface OnAvatarClickListener {
        public void onAvatarClick(User user);
    }

    /**
     * Field initializers run after the AbstractListAdapter constructor returns, so mContext is
     * already set here. One displayer serves every row.
     */
    BitmapDisplayer mDisplayer = new AvatarRoundDisplayer(mContext, mContext.getResources().getDimensionPixelSize(
            R.dimen.default_avatar_size_extra_small));
}
