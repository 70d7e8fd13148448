/*
 * Fills a grid of photo cells whose width is half the screen width minus margins and whose height
 * follows each photo's own aspect ratio. The cell width is computed once in the constructor from
 * the display metrics. getView resizes the reused ImageView and loads the photo URL with a fixed
 * suffix. A view tag skips reloading an image that is already shown, and a loading listener
 * switches the scale type once the bitmap arrives.
 */
package com.bradalor.android.destination.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.AbstractListAdapter;
import com.bradalor.android.model.DestinationPhoto;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class WaterFallAdapter extends AbstractListAdapter<DestinationPhoto> {

	int margin;
	int width;

	public WaterFallAdapter(Context context) {
		super(context, null);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		int marginWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, dm);
		// Example: a 1080px-wide screen at density 3 gives 30dp = 90px, so width = (1080 - 90) / 2
		// = 495px.
		width = (dm.widthPixels - marginWidth) / 2;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.act_destination_photo_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		DestinationPhoto photo = getItem(position);

		// Example: a 600x900 photo with width 495 gives scale 0.825 and height 742, which keeps
		// the photo's aspect ratio.
		float scale = (float) width / (float) photo.getImageWidth();
		int height = (int) (photo.getImageHeight() * scale);

		// The cast assumes the ImageView's parent in the item layout is a FrameLayout.
		FrameLayout.LayoutParams linearParams = (android.widget.FrameLayout.LayoutParams) viewHolder.mImageView.getLayoutParams();
		linearParams.width = width;
		linearParams.height = height;
		viewHolder.mImageView.setLayoutParams(linearParams);

		String url = photo.getImageUrl() + "-300w";

		// A fresh view has no tag, and equalsIgnoreCase(null) is false, so the first bind always
		// loads.
		if (!url.equalsIgnoreCase((String) viewHolder.mImageView.getTag(R.id.tag_image_url))) {

			ImageView img = viewHolder.mImageView;
			ImageLoadingListener plisten = new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// CENTER_INSIDE keeps the small placeholder logo unstretched inside the sized
					// cell while loading.
					img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						// FIT_XY fills the cell, whose size already matches the photo's ratio. If
						// loading fails, the view stays at CENTER_INSIDE.
						img.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			};
			ImageLoaderUtils.displayPic(url, img, true, true, R.drawable.small_logo, true, Bitmap.Config.RGB_565, null, plisten, false);

			viewHolder.mImageView.setTag(R.id.tag_image_url, url);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView mImageView;
	}
}
