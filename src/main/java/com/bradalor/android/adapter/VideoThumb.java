/*
 * Shows a video's thumbnail: it uses a cached JPEG named after the URL if one exists, otherwise it
 * starts a VideoThumbTask to make one.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.io.File;

public class VideoThumb {
	public static void displayThumb(Context context,ImageView imgView, String url) {
		// The same URL always maps to the same cache file name.
		String imgName = CacheManager.getDefaultFileNameGenerator().generate(url) + ".jpg";
		File imageFile = CacheManager.getInstance(context).getMediaFile(imgName);
		if(imageFile.exists()) {
			imgView.setTag(url);
			ImageLoaderUtils.displayPic(imageFile.getAbsolutePath(), imgView, true, true,null,false);
		}else{
			new VideoThumbTask(context,imgView, url,MediaStore.Images.Thumbnails.MINI_KIND).execute();
		}
	}
}
