/*
 * Binds point-of-interest items into reusable list rows. getView inflates or recycles a row,
 * caches its child views in a ViewHolder, then fills in the name, summary, cover image, rating and
 * one counter line. The counter line shows either a rounded distance or a trip count, depending on
 * a flag set through setShowDisatcne that getView reads on every bind.
 */
package com.bradalor.android.destination.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.AbstractListAdapter;
import com.bradalor.android.model.DestinationPOIItem;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class DestinationPOIAdapter extends AbstractListAdapter<DestinationPOIItem> {
    private Context context;
    private boolean isShowDistance;
    /**
     * Suffix appended to each item's image URL before the URL is handed to the image loader.
     */
    private final String imageSize = "?imageView2/2/w/200";

    public DestinationPOIAdapter(Context context, List<DestinationPOIItem> content) {
        super(context, content);
        this.context = context;
        this.isShowDistance = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // child lookups are cached in the tag once.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_poi_item, null);
            viewHolder = new ViewHolder();

            viewHolder.mTripCount = (TextView) convertView.findViewById(R.id.count);
            viewHolder.mCoverImage = (ImageView) convertView.findViewById(R.id.image_view);

            viewHolder.mScoreImage = (RatingBar) convertView.findViewById(R.id.score_image);
            viewHolder.mTextName = (TextView) convertView.findViewById(R.id.name);
            viewHolder.mTextDesc = (TextView) convertView.findViewById(R.id.desc);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DestinationPOIItem dest = this.getItem(position);

        viewHolder.mTextName.setText(dest.getName());

        viewHolder.mTextDesc.setText(dest.getDescriptionsSummary());
        final ImageView img = viewHolder.mCoverImage;
        // While loading, CENTER_INSIDE keeps the small logo placeholder from stretching. Only a
        // non-null bitmap on completion switches to CENTER_CROP, so a failed or cancelled load
        // keeps the placeholder scaling. Resetting at start also clears a crop left by the
        // recycled row's previous item.
        ImageLoaderUtils.displayPic(dest.getImageUrl() + imageSize, img, true, true, R.drawable.small_logo, true, Bitmap.Config.RGB_565, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap != null)
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        }, true);
        if (isShowDistance) {

            double distance = dest.getDistance();
            // round to one decimal place; a fixed locale keeps the output parseable
            DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
            // For example, 2.36 formats as "2.4" and parses back to 2.4, while 0.04 formats as
            // ".0" and parses to 0.0.
            distance = Double.valueOf(df.format(distance));
            // Distances that round below one decimal are raised to 0.1, so a nearby point never
            // shows zero.
            if (distance < 0.1) {
                distance = 0.1;
            }
            viewHolder.mTripCount.setVisibility(View.VISIBLE);
            viewHolder.mTripCount.setText(String.format(context.getResources().getString(R.string.around_poi_distance), distance));
        } else {
            int count = dest.getAttractionTripsCount();
            // Counts of zero or less hide the line. Visibility is set in both branches because a
            // recycled row may carry the other state.
            if (count <= 0) {
                viewHolder.mTripCount.setVisibility(View.GONE);
            } else {
                viewHolder.mTripCount.setVisibility(View.VISIBLE);
                viewHolder.mTripCount.setText(String.format(context.getResources().getString(R.string.trip_poi_count), count));
            }
        }
        // A null or non-numeric score makes parseFloat throw, and the catch falls back to zero
        // stars so one bad item does not break the row.
        try {
            viewHolder.mScoreImage.setRating(Float.parseFloat(dest.getUserScore()));
        } catch (Exception e) {
            viewHolder.mScoreImage.setRating(0f);
        }
        return convertView;
    }

    /**
     * Only stores the flag; rows already on screen keep their old counter text until getView binds
     * them again.
     */
    public void setShowDisatcne(boolean isShowDistance) {
        this.isShowDistance = isShowDistance;
    }

    static class ViewHolder {
        ImageView mCoverImage;
        RatingBar mScoreImage;
        TextView mTextName;
        TextView mTextDesc;
        TextView mTripCount;
    }

}
