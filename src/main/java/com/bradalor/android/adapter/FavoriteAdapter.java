/*
 * Renders each saved favorite as a list row with a thumbnail, its name and a localized label for
 * its kind. getView inflates the row layout only when no recycled view is passed in, caches its
 * child views in a ViewHolder kept as the view's tag, and then fills them from the item at the
 * given position.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.Favorite;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.List;

public class FavoriteAdapter extends AbstractListAdapter<Favorite> {

	public FavoriteAdapter(Context context, List<Favorite> content) {
		super(context, content);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.favorite_item, null);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView
					.findViewById(R.id.favorite_item_img);
			holder.type = (TextView) convertView
					.findViewById(R.id.favorite_item_type);
			holder.name = (TextView) convertView
					.findViewById(R.id.favorite_item_name);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so the findViewById lookups are skipped.
			holder = (ViewHolder) convertView.getTag();
		}

		Favorite f = getItem(position);

		// The same fixed query suffix is appended to every image URL before it is loaded.
		ImageLoaderUtils.displayPic(f.getImageUrl() + "?imageView2/2/w/200",
				holder.cover, true, true, null, false);
		holder.name.setText(f.getName());

		// Type matching ignores case, and any other type sets no text, so the row keeps whatever
		// label it last showed.
		if ("Attraction".equalsIgnoreCase(f.getFavorableType())) {
			holder.type.setText(R.string.destination_poi);
		} else if ("Trip".equalsIgnoreCase(f.getFavorableType())) {
			holder.type.setText(R.string.destination_trip);
		} else if ("Plan".equalsIgnoreCase(f.getFavorableType())) {
			holder.type.setText(R.string.destination_plan);
		} else if ("Article".equalsIgnoreCase(f.getFavorableType())) {
			holder.type.setText(R.string.destination_acticle);
		}

		return convertView;
	}

	/**
	 * Holds references to the row's child views so they are looked up once per inflated row.
	 */
	static class ViewHolder {
		ImageView cover;
		TextView type;
		TextView name;
	}

}
