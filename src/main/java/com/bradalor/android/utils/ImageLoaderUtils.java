package com.bradalor.android.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bradalor.android.customview.ImageViewWithProgress;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * Shows an image from a URL or a local path through the image loader. The arguments every form
 * takes: cacheInMemory, cacheOnDisc; then as given: stubImage (shown while loading, for a missing
 * URL and on failure; 0 for none), considerExifParams, bitmapConfig, displayer (null for plain),
 * listener, resetViewBeforeLoading. An ImageViewWithProgress (a frame) shows the image in its image view.
 */
public class ImageLoaderUtils {

	public static boolean isHttpPath(String path) {
		return path != null && (path.startsWith("http://") || path.startsWith("https://"));
	}

	public static void displayPic(String uri, ImageView view, boolean cacheInMemory, boolean cacheOnDisc,
			BitmapDisplayer displayer) {
		displayPic(uri, view, cacheInMemory, cacheOnDisc, 0, false, Bitmap.Config.ARGB_8888, displayer, null, false);
	}

	public static void displayPic(String uri, ImageView view, boolean cacheInMemory, boolean cacheOnDisc,
			BitmapDisplayer displayer, boolean resetViewBeforeLoading) {
		displayPic(uri, view, cacheInMemory, cacheOnDisc, 0, false, Bitmap.Config.ARGB_8888, displayer, null,
				resetViewBeforeLoading);
	}

	public static void displayPic(String uri, ImageView view, boolean cacheInMemory, boolean cacheOnDisc,
			int stubImage, BitmapDisplayer displayer) {
		displayPic(uri, view, cacheInMemory, cacheOnDisc, stubImage, false, Bitmap.Config.ARGB_8888, displayer, null,
				false);
	}

	public static void displayPic(String uri, ImageView view, boolean cacheInMemory, boolean cacheOnDisc,
			int stubImage, BitmapDisplayer displayer, boolean resetViewBeforeLoading) {
		displayPic(uri, view, cacheInMemory, cacheOnDisc, stubImage, false, Bitmap.Config.ARGB_8888, displayer, null,
				resetViewBeforeLoading);
	}

	public static void displayPic(String uri, ImageView view, boolean cacheInMemory, boolean cacheOnDisc,
			Bitmap.Config config, BitmapDisplayer displayer, boolean resetViewBeforeLoading) {
		displayPic(uri, view, cacheInMemory, cacheOnDisc, 0, false, config, displayer, null, resetViewBeforeLoading);
	}

	public static void displayPic(String uri, ImageView view, boolean cacheInMemory, boolean cacheOnDisc,
			boolean considerExifParams, Bitmap.Config config, BitmapDisplayer displayer, boolean resetViewBeforeLoading) {
		displayPic(uri, view, cacheInMemory, cacheOnDisc, 0, considerExifParams, config, displayer, null,
				resetViewBeforeLoading);
	}

	public static void displayPic(String uri, ImageView view, boolean cacheInMemory, boolean cacheOnDisc,
			boolean considerExifParams, Bitmap.Config config, BitmapDisplayer displayer, ImageLoadingListener listener,
			boolean resetViewBeforeLoading) {
		displayPic(uri, view, cacheInMemory, cacheOnDisc, 0, considerExifParams, config, displayer, listener,
				resetViewBeforeLoading);
	}

	public static void displayPic(String uri, ImageView view, boolean cacheInMemory, boolean cacheOnDisc,
			int stubImage, boolean considerExifParams, Bitmap.Config config, BitmapDisplayer displayer,
			ImageLoadingListener listener) {
		displayPic(uri, view, cacheInMemory, cacheOnDisc, stubImage, considerExifParams, config, displayer, listener,
				false);
	}

	public static void displayPic(String uri, ImageView view, boolean cacheInMemory, boolean cacheOnDisc,
			int stubImage, boolean considerExifParams, Bitmap.Config config, BitmapDisplayer displayer,
			ImageLoadingListener listener, boolean resetViewBeforeLoading) {
		ImageLoader.getInstance().displayImage(localUri(uri), view, options(cacheInMemory, cacheOnDisc, stubImage,
				considerExifParams, config, displayer, resetViewBeforeLoading), listener);
	}

	public static void displayPic(String uri, ImageViewWithProgress view, boolean cacheInMemory, boolean cacheOnDisc,
			BitmapDisplayer displayer, boolean resetViewBeforeLoading) {
		displayPic(uri, view, cacheInMemory, cacheOnDisc, false, Bitmap.Config.ARGB_8888, displayer, null,
				resetViewBeforeLoading);
	}

	/** Shows the image in the view's image and how far it has loaded in the view's bar. */
	public static void displayPic(String uri, final ImageViewWithProgress view, boolean cacheInMemory,
			boolean cacheOnDisc, boolean considerExifParams, Bitmap.Config config, BitmapDisplayer displayer,
			ImageLoadingListener listener, boolean resetViewBeforeLoading) {
		ImageLoader.getInstance().displayImage(localUri(uri), view.getImageView(), options(cacheInMemory, cacheOnDisc,
				0, considerExifParams, config, displayer, resetViewBeforeLoading), listener,
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View progressView, int current, int total) {
						if (total > 0) {
							view.getProgressBar().setProgress(current * 100 / total);
						}
					}
				});
	}

	private static DisplayImageOptions options(boolean cacheInMemory, boolean cacheOnDisc, int stubImage,
			boolean considerExifParams, Bitmap.Config config, BitmapDisplayer displayer, boolean resetViewBeforeLoading) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(cacheInMemory)
				.cacheOnDisc(cacheOnDisc).considerExifParams(considerExifParams).bitmapConfig(config)
				.resetViewBeforeLoading(resetViewBeforeLoading);
		if (stubImage != 0) {
			builder.showImageOnLoading(stubImage).showImageForEmptyUri(stubImage).showImageOnFail(stubImage);
		}
		if (displayer != null) {
			builder.displayer(displayer);
		}
		return builder.build();
	}

	// a bare local path gets the scheme the loader needs
	private static String localUri(String uri) {
		return uri != null && uri.startsWith("/") ? "file://" + uri : uri;
	}
}
