/*
 * Builds the list rows for destination albums. Each Destination becomes a cover image whose height
 * is a fixed fraction of the screen width, a bold name, and a count of attractions, restaurants or
 * activities, chosen by the destination's guide type. Row views are reused through a ViewHolder
 * kept in the row's tag. A tap opens DestinationPOIActivity with the id, name and type of the
 * Destination that was stored as the content view's tag.
 */
package com.bradalor.android.destination.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.ImageViewWithProgress;
import com.bradalor.android.destination.DestinationPOIActivity;
import com.bradalor.android.model.Destination;
import com.bradalor.android.model.DestinationPOIFooterItem;
import com.bradalor.android.utils.ImageLoaderUtils;

public class DestinationAlbumAdapter extends ArrayAdapter<Destination> {

    /**
     * Appended unchanged to every destination image URL before loading.
     */
    private final String imageSize = "-o";
    Context context;
    int imageHeight;

    public DestinationAlbumAdapter(Context context) {
        super(context, 0);
        this.context  = context;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The image width is the screen width minus 30dp of side margins, and the height is 37% of
        // that width. For example, a 1080px-wide screen at density 3 gives 1080 - 90 = 990, and
        // (int) 366.3 = 366 for the height.
        int width = (int) (dm.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15 * 2, dm));
        imageHeight = (int) (width * 0.37);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate( R.layout.act_destination_ablum_item, null);
            viewHolder = new ViewHolder();
            viewHolder.contentView = convertView.findViewById(R.id.content);

            viewHolder.coverImage = (ImageViewWithProgress) convertView.findViewById(R.id.cover);

            // The cast requires the cover to sit inside a FrameLayout in the row layout. Only the
            // height is replaced; the width stays as inflated.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)viewHolder.coverImage.getLayoutParams();
            params.height = imageHeight;
            viewHolder.coverImage.setLayoutParams(params);
            viewHolder.coverImage.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
            viewHolder.mTextName = (TextView)convertView.findViewById(R.id.name);
            viewHolder.mTextName.getPaint().setFakeBoldText(true);
            viewHolder.mTextPOICount = (TextView)convertView.findViewById(R.id.poi_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Destination destination = getItem(position);

        ImageLoaderUtils.displayPic(destination.getImageUrl() + imageSize, viewHolder.coverImage, true, true, null, true);
        viewHolder.mTextName.setText(destination.getName());
        String poiCount = "";
        DestinationPOIFooterItem.DestinationPOIType type = destination.getGuildType();
        // Only the three POI types fill the text. Any other type leaves poiCount empty, which also
        // clears text left over from a reused row.
        switch (type) {
            case Attraction:
                poiCount = String.format(context.getResources().getString(R.string.travel_poi_count), destination.getAttractionsCount());
                break;
            case Restaurant:
                poiCount = String.format(context.getResources().getString(R.string.travel_poi_count), destination.getRestaurantsCount());
                break;
            case Activity:
                poiCount = String.format(context.getResources().getString(R.string.travel_poi_count), destination.getActivitiesCount());
                break;
        }
        viewHolder.mTextPOICount.setText(poiCount);
        // The click listener reads the Destination back from this tag. The tag is reset on every
        // bind, so a reused row never opens the previous destination.
        viewHolder.contentView.setTag(destination);
        viewHolder.contentView.setOnClickListener(clickListener);
        return convertView;
    }

    static class ViewHolder {
        View contentView;
        ImageViewWithProgress coverImage;
        TextView mTextName;
        TextView mTextPOICount;
    }

    /**
     * A single listener instance is shared by all rows; it knows which row was tapped only through
     * the view's tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Destination destination = (Destination)v.getTag();
            Intent intent = new Intent(context, DestinationPOIActivity.class);
            intent.putExtra("id",destination.getId());
            intent.putExtra("name", destination.getName());
            intent.putExtra("type", destination.getGuildType().toString());
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    };
}
