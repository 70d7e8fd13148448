/*
 * Fills a horizontal strip of photos. Every cell has the same height, mItemHeight, and its width
 * follows the photo's own width-to-height ratio. The first and last cells get extra outer padding
 * on their outer side. Each image is requested at the cell height, and its scale type changes when
 * loading finishes.
 */
package com.bradalor.android.wiki.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.AbstractListAdapter;
import com.bradalor.android.model.wiki.Photo;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class HPhotoListAdapter extends AbstractListAdapter<Photo> {
	
	int mItemHeight;
	/**
	 * Horizontal padding added only on the outer side of the first and last cells.
	 */
	int mPadingH;

	public HPhotoListAdapter(Context context, List<Photo> content, int height) {
		super(context, content);
		mItemHeight = height;
		mPadingH = context.getResources().getDimensionPixelSize(R.dimen.photo_hlist_padding_horizontal);
	}
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
		ViewHolder holder = null;
        
        if (convertView == null) {
            
            convertView = mInflater.inflate(R.layout.layout_photo_item, null);
            
            holder = new ViewHolder();
            
            holder.image = (ImageView) convertView.findViewById(R.id.photo_item_image);
            holder.desc = (TextView) convertView.findViewById(R.id.photo_item_desc);
            
            convertView.setTag(holder);
            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // With a single photo, position 0 is also the last, but only the first branch runs, so it
        // gets left padding only.
        if (position == 0) {
        	convertView.setPadding(mPadingH, 0, 0, 0);
        } else if(position == getCount() - 1) {
        	convertView.setPadding(0, 0, mPadingH, 0);
        } else {
        	convertView.setPadding(0, 0, 0, 0);
        }
        
        final Photo item = getItem(position);
        
        // For example, an 800×600 photo with mItemHeight 300 gives (800/600)×300 = 400 pixels
        // wide. The float division means an image height of 0 gives Infinity or NaN, which the int
        // cast turns into Integer.MAX_VALUE or 0.
        int w = (int) (((float)item.getImageWidth()/item.getImageHeight()) * mItemHeight);
        holder.image.setLayoutParams(new RelativeLayout.LayoutParams(w, mItemHeight));
        final ImageView img = holder.image;
        // The placeholder is shown CENTER_INSIDE while loading, and the image switches to
        // CENTER_CROP only once a bitmap arrives. After a failure it keeps CENTER_INSIDE.
        ImageLoadingListener l = new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		};
        // mItemHeight is added to the URL as a query, so the requested image matches the cell
        // height.
        ImageLoaderUtils.displayPic(
                item.getImageUrl() + "?imageView2/2/h/"+mItemHeight, 
                img, true, true, 
                R.drawable.small_logo, true, Bitmap.Config.RGB_565, null, l);

        // The description view is always hidden, whatever the photo holds.
        holder.desc.setVisibility(View.GONE);
        return convertView;
    };

    class ViewHolder {
        ImageView image;
        TextView desc;
    }

}
