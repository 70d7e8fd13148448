/*
 * Binds Message items to rows of a message list, showing the other party's avatar and name, the
 * message text and a relative timestamp. getView reuses recycled rows through a ViewHolder stored
 * in each row's tag. Avatar and delete clicks go to listeners that callers register through the
 * two setters. A listener is attached only when a row is bound, so rows already bound before a
 * setter is called do not get it.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.displayer.AvatarRoundDisplayer;
import com.bradalor.android.model.Message;
import com.bradalor.android.model.User;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class MessageAdapter extends AbstractListAdapter<Message> {
    
    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView username;
        TextView content;
        TextView time;
        View delete;
    }
    
    public MessageAdapter(Context context, List<Message> content) {
        super(context, content);
    }
    
    /**
     * Shared formatter that renders a time relative to now, such as "3 minutes ago".
     */
    PrettyTime pt = new PrettyTime();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Message item = getItem(position);
        ViewHolder holder = null;
        
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is attached as the tag; otherwise the holder saved earlier is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.msg_center_message_item, null);
            
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.msg_item_avatar);
            holder.username = (TextView) convertView.findViewById(R.id.msg_item_username);
            holder.content = (TextView) convertView.findViewById(R.id.msg_item_content);
            holder.time = (TextView) convertView.findViewById(R.id.msg_item_time);
            holder.delete = convertView.findViewById(R.id.msg_item_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
 
        // The shown user is the sender, unless there is no sender or the sender's remote id equals
        // the current user's id, in which case the receiver is shown. If that is also null, the
        // avatar and name keep whatever the recycled row last showed.
        User other = item.getSender();
        if(other == null || BradaLorApplication.getCurrentUser().getId() == other.getRemoteId().longValue()){
            other = item.getReceiver();
        }
        if(other != null){
            ImageLoaderUtils.displayPic(other.getImage(), holder.avatar, true, true, 
            		R.drawable.thumbnail_a_default,mDisplayer, false);
            holder.username.setText(other.getName());
            // Final copy so the click listener captures the user chosen for this row.
            final User user  = other;
            if (onAvatarClickListener != null) {
            	holder.avatar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onAvatarClickListener.onAvatarClick(user);
					}
				});
            }
        }
        holder.content.setText(item.getText());
        // createdAt is treated as seconds and converted to the milliseconds Date expects, so 1700
        // becomes 1,700,000 ms; the L suffix keeps the multiplication in long arithmetic.
        holder.time.setText(pt.format(new Date(item.getCreatedAt()*1000L)));
        
        if(deleteMsgListener != null){
            holder.delete.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    deleteMsgListener.onDeleteMessage(item);
                }
            });
        }
        return convertView;
    }
    
    OnAvatarClickListener onAvatarClickListener;
    public void setOnAvatarClickListener(OnAvatarClickListener onAvatarClickListener) {
		this.onAvatarClickListener = onAvatarClickListener;
	}
    
    public static interface OnAvatarClickListener {
    	public void onAvatarClick(User user);
    }
    
    
    OnDeleteMessageListener deleteMsgListener;
    public static interface OnDeleteMessageListener {
        public void onDeleteMessage(Message msg);
    }
    
    public void setOnDeleteMessageListener(OnDeleteMessageListener deleteCommentListener) {
        this.deleteMsgListener = deleteCommentListener;
    }
    /**
     * Field initializers run after the superclass constructor, so mContext is read only once that
     * constructor has finished. The displayer is sized to the extra-small default avatar
     * dimension.
     */
    BitmapDisplayer mDisplayer = new AvatarRoundDisplayer(mContext, mContext
    		.getResources().getDimensionPixelSize(
    				R.dimen.default_avatar_size_extra_small));    
}
