/*
 * Binds each User to a row showing an avatar, a name and the name of the user's latest published
 * trip. A row is inflated only when no recycled view is passed in, and its three child views are
 * cached in a ViewHolder kept as the view's tag. Every call reloads the avatar and sets both texts
 * again, so a recycled row shows the current user.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.User;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.List;

public class UserListAdapter extends AbstractListAdapter<User> {

	public UserListAdapter(Context context, List<User> content) {
		super(context, content);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.user_list_item, null);
			holder = new ViewHolder();
			
			holder.avatar= (ImageView) convertView.findViewById(R.id.user_list_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.user_list_item_name);
			holder.latestTrip = (TextView) convertView.findViewById(R.id.user_list_item_latest_trip);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		User u =getItem(position);
		// The avatar is requested on every bind, with thumbnail_a_default passed as its default
		// drawable.
		ImageLoaderUtils.displayPic(u.getImage(), holder.avatar, true, true, 
				R.drawable.thumbnail_a_default,null,false);
		holder.name.setText(u.getName());
		holder.latestTrip.setText(u.getLatestPublishTripName());
		return convertView;
	}
	
	
	class ViewHolder{
		
		ImageView avatar;
		TextView name;
		TextView latestTrip;
		
	}
}
