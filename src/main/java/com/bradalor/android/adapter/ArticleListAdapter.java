package com.bradalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthImageViewNoProgress;
import com.bradalor.android.model.DestinationArticle;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.List;

/**
 * Shows each article as its cover with its name and title over it.
 */
public class ArticleListAdapter extends AbstractListAdapter<DestinationArticle> {

	public ArticleListAdapter(Context context, List<DestinationArticle> content) {
		super(context, content);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is no recycled view. A recycled view carries its
		// holder in the tag and keeps the ratio set below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.destination_article_list_item, null);
			holder = new ViewHolder();
			holder.imageView = (HeightFollowWidthImageViewNoProgress) convertView.findViewById(R.id.image);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.imageView.setWHRatio(2f);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem gives null only outside 0..getCount()-1. The item is used without a check, so
		// position must lie in that range.
		DestinationArticle article = getItem(position);
		holder.nameView.setText(article.getName());
		holder.titleView.setText(article.getTitle());
		ImageLoaderUtils.displayPic(article.getImageUrl(), holder.imageView, true, true, null, true);
		return convertView;
	}

	static class ViewHolder {
		HeightFollowWidthImageViewNoProgress imageView;
		TextView nameView;
		TextView titleView;
	}
}
