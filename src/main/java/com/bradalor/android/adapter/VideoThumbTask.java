/*
 * Creates a video thumbnail off the main thread, saves it to the media cache and shows it in the
 * given image view.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.utils.BitmapUtils;

import java.io.File;

class VideoThumbTask extends AsyncTask<String, Integer, Bitmap>{
	
	ImageView mImageView;
	String mUrl;
	Context mContext;
	int mKind;
	CacheManager mCacheManager;

	public VideoThumbTask(Context context,ImageView imgView, String url,int kind) {
		mContext = context;
		mImageView = imgView;
		mUrl = url;
		mKind = kind;
		// The URL tag set here lets onPostExecute ignore the result if the view has since been
		// tagged with another URL, as happens when a list row is reused.
		mImageView.setTag(url);
		mCacheManager = CacheManager.getInstance(mContext);
	}

	
	
	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mUrl, mKind);
		String imgName = CacheManager.getDefaultFileNameGenerator().generate(mUrl) + ".jpg";
		File imageFile = mCacheManager.getMediaFile(imgName);
		// If createVideoThumbnail returns null, nothing is saved and the view is left unchanged.
		if(bitmap != null){
			BitmapUtils.saveBitmap(bitmap, imageFile, false);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		if(bitmap != null){
			if (mImageView != null && mUrl.equalsIgnoreCase(mImageView.getTag().toString())){
				mImageView.setImageBitmap(bitmap);	
			}
		}
	}

}
