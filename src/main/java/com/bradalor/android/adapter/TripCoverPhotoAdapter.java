/*
 * Shows trip photos in a grid for choosing a cover and marks the one chosen photo with a check box
 * and a mask. setSelectedItem stores the choice, and getView compares each photo to it by
 * reference when binding. To avoid reloading, the image view's tag caches the link last loaded
 * into it.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bradalor.android.R;
import com.bradalor.android.customview.CheckBoxWithPaddingFix;
import com.bradalor.android.customview.HeightFollowWidthImageViewNoProgress;
import com.bradalor.android.model.Photo;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 封面中的ItemView
 */
public class TripCoverPhotoAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Compared with == in getView, so it must be the same instance held in mPhotoList.
	 */
	Photo mSelectedItem;
	View mSelectedView;
	LayoutInflater mInflater;
	List<Photo> mPhotoList;

	public TripCoverPhotoAdapter(Context context, List<Photo> photoList) {
				mContext 	= context;
				mPhotoList 	= photoList;
				mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return (mPhotoList == null) ? 0 : mPhotoList.size();
	}

	@Override
	public Object getItem(int position) {
		// getCount is 0 when the list is null, so no position is asked for then.
		return (mPhotoList == null) ? null : mPhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSelectedItem(Photo photo) {
		mSelectedItem = photo;
	}
	

	public class ViewHolder {
		HeightFollowWidthImageViewNoProgress mImage;
		CheckBoxWithPaddingFix mSelectedImg;
		View mMask;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Photo photo = (Photo) getItem(position);
		ViewHolder holder ;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.picker_photo_item, null);
			holder = new ViewHolder();
			holder.mImage = (HeightFollowWidthImageViewNoProgress)convertView.findViewById(R.id.media_item_photo);
			holder.mMask = convertView.findViewById(R.id.media_item_photo_mask);
			holder.mSelectedImg = (CheckBoxWithPaddingFix)convertView.findViewById(R.id.media_item_photo_selected);
			// The box stays checked, and only its visibility shows the selection.
			holder.mSelectedImg.setChecked(true);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String link = photo.getLocalUrl() == null ? photo.getUrl() : photo.getLocalUrl();
		// Loads when the cell's cached link differs or the link is null, then caches the new link
		// so rebinding the same photo skips loading.
		if(link == null || !link.equals(holder.mImage.getTag())) {
			ImageLoaderUtils.displayPic(link, holder.mImage, true, false, true, Bitmap.Config.RGB_565, null, false);
			holder.mImage.setTag(link);
		}
		// Reference equality, so an equal but different Photo object is not marked.
		if(mSelectedItem == photo){
			holder.mSelectedImg.setVisibility(View.VISIBLE);
			holder.mMask.setVisibility(View.VISIBLE);
		}else {
			holder.mSelectedImg.setVisibility(View.GONE);
			holder.mMask.setVisibility(View.GONE);
		}
		return convertView;
	}
}
