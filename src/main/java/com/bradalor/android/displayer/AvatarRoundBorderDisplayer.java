package com.bradalor.android.displayer;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * The round avatar with a white ring of 2dp around it.
 */
public class AvatarRoundBorderDisplayer extends AvatarRoundDisplayer {

	public AvatarRoundBorderDisplayer(Context context, int size) {
		super(context, size);
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// 2dp in pixels: at density 3 the ring is 6 pixels wide, and it lies inside the mSize
		// circle rather than around it.
		int border = Math.round(2 * mContext.getResources().getDisplayMetrics().density);
		imageAware.setImageBitmap(roundBitmap(bitmap, border));
	}
}
