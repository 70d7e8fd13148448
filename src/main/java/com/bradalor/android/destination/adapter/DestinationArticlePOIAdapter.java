package com.bradalor.android.destination.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.DestinationFeatureAttraction;
import com.bradalor.android.utils.ImageLoaderUtils;

/**
 * The places an article names, in a horizontal strip: each with its picture and name.
 */
public class DestinationArticlePOIAdapter extends ArrayAdapter<DestinationFeatureAttraction> {

    public DestinationArticlePOIAdapter(Context context) {
        // Resource 0 is never used, since getView inflates its own rows.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // With a null parent, the layout params of the XML root are dropped.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.destination_article_poi_item, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else {
            // A reused row keeps its holder, so its views are not looked up again.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DestinationFeatureAttraction attraction = getItem(position);
        // The picture is set on every bind, so a reused row never shows the previous place's
        // image.
        ImageLoaderUtils.displayPic(attraction.getImageUrl(), viewHolder.image, true, true, null, true);
        viewHolder.name.setText(attraction.getName());
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        TextView name;
    }
}
