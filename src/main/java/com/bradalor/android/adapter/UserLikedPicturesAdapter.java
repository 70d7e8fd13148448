/*
 * Shows each liked picture as a square, center-cropped image in a grid. getView first calls the
 * superclass and returns its view unchanged whenever that view is non-null. Only a null result
 * leads to building or reusing an image view for the picture at that position. While the image
 * loads, the scale type is switched to center-inside, and it goes back to center-crop once a
 * bitmap arrives.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthImageViewNoProgress;
import com.bradalor.android.model.LikedPicture;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class UserLikedPicturesAdapter extends GridFooterAdapter<LikedPicture> {

	public UserLikedPicturesAdapter(Context context, List<LikedPicture> content, int numColumns) {
		super(context, content, numColumns);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (view == null) {
			// A new view gets a 400-pixel size cap, a gray background and a 1.0 width-to-height
			// ratio once; a recycled view keeps these settings.
			if (convertView == null) {
				convertView = new  HeightFollowWidthImageViewNoProgress(mContext);
				((HeightFollowWidthImageViewNoProgress)convertView).setMaxHeight(400);
				((HeightFollowWidthImageViewNoProgress)convertView).setMaxWidth(400);
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.color_gray));	
				((HeightFollowWidthImageViewNoProgress)convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
				((HeightFollowWidthImageViewNoProgress)convertView).setWHRatio(1.0f);				
			}
			LikedPicture item = getItem(position);
			final ImageView img = ((ImageView)convertView);
			// A fixed resize query is appended to the photo URL. If loading fails or is cancelled,
			// the view stays center-inside, since those callbacks do nothing.
			ImageLoaderUtils.displayPic(item.getPhotoUrl()+"?imageView2/1/w/300/h/300", (ImageView)convertView, true, true,R.drawable.small_logo,true,Bitmap.Config.RGB_565,null,new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if(loadedImage != null){
						img.setScaleType(ImageView.ScaleType.CENTER_CROP);	
					}
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			},false);
			view = convertView;
		}
		return view;
	}
}
