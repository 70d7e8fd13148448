/*
 * Shows system notifications as list rows holding a cover image and a title, reusing inflated rows
 * through a ViewHolder kept as the row's tag.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.model.SystemNotification;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.List;

public class TripTopicListAdapter extends AbstractListAdapter<SystemNotification> {

	public TripTopicListAdapter(Context context, List<SystemNotification> content) {
		super(context, content);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		// New rows are inflated with the inherited inflater and get their cover ratio of 2f once;
		// recycled rows keep that ratio and only have image and title rebound.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.trip_topic_list_item, null);
			holder.coverView = (HeightFollowWidthImageView)convertView.findViewById(R.id.trip_topic_item_cover);
			holder.titleView = (TextView)convertView.findViewById(R.id.trip_topic_item_name);
			holder.coverView.setWHRatio(2f);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SystemNotification item = getItem(position);
		
		ImageLoaderUtils.displayPic(item.getImageUrl(), holder.coverView, true, true, null, false);
		
		holder.titleView.setText(item.getTitle());
		
		return convertView;
	}
	
	/**
	 * Caches the two child views so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		
		HeightFollowWidthImageView coverView;
		TextView titleView;
		
	}

}
