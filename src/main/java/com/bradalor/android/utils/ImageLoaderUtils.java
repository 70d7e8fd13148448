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
 * listener, resetViewBeforeLoading.
 */
public class ImageLoaderUtils {

	/**
	 * Only http and https count; null, bare paths and other schemes give false.
	 */
	public static boolean isHttpPath(String path) {
		return path != null && (path.startsWith("http://") || path.startsWith("https://"));
	}

	/**
	 * No stub, no EXIF handling, ARGB_8888, no listener, and the view is not reset before loading.
	 */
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

	/**
	 * Like the forms above, but with the caller's bitmap config.
	 */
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
		displayPic(uri, view, cacheInMemory, cacheOnDisc, stubImage, considerExifParams, config, displayer, listener,
				resetViewBeforeLoading, null);
	}

	/**
	 * The same defaults as the ImageView form: no EXIF handling, ARGB_8888, no listener.
	 */
	public static void displayPic(String uri, ImageViewWithProgress view, boolean cacheInMemory, boolean cacheOnDisc,
			BitmapDisplayer displayer) {
		displayPic(uri, view, cacheInMemory, cacheOnDisc, displayer, false);
	}

	public static void displayPic(String uri, ImageViewWithProgress view, boolean cacheInMemory, boolean cacheOnDisc,
			BitmapDisplayer displayer, boolean resetViewBeforeLoading) {
		displayPic(uri, view, cacheInMemory, cacheOnDisc, false, Bitmap.Config.ARGB_8888, displayer, null,
				resetViewBeforeLoading);
	}

	/** The ImageView forms for an ImageViewWithProgress: its bar shows how far the image has loaded. */
	public static void displayPic(String uri, final ImageViewWithProgress view, boolean cacheInMemory,
			boolean cacheOnDisc, boolean considerExifParams, Bitmap.Config config, BitmapDisplayer displayer,
			ImageLoadingListener listener, boolean resetViewBeforeLoading) {
		// Reset first, so a reused view does not start from the bar of its previous image.
		view.getProgressBar().setProgress(0);
		// The stub is always 0 here; the progress bar is shown while loading instead.
		displayPic(uri, view.getImageView(), cacheInMemory, cacheOnDisc, 0, considerExifParams, config, displayer,
				listener, resetViewBeforeLoading, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View imageView, int current, int total) {
						// With total 0 the size is unknown and the bar is left as it is. Example:
						// 30 of 120 bytes gives 25.
						if (total > 0) {
							view.getProgressBar().setProgress(current * 100 / total);
						}
					}
				});
	}

	/**
	 * Every public form ends here; this alone builds the options and calls the loader.
	 */
	private static void displayPic(String uri, ImageView view, boolean cacheInMemory, boolean cacheOnDisc,
			int stubImage, boolean considerExifParams, Bitmap.Config config, BitmapDisplayer displayer,
			ImageLoadingListener listener, boolean resetViewBeforeLoading, ImageLoadingProgressListener progressListener) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(cacheInMemory)
				.cacheOnDisc(cacheOnDisc).considerExifParams(considerExifParams).bitmapConfig(config)
				.resetViewBeforeLoading(resetViewBeforeLoading);
		// 0 means no stub, so no loading, empty-URI or failure image is set.
		if (stubImage != 0) {
			builder.showImageOnLoading(stubImage).showImageForEmptyUri(stubImage).showImageOnFail(stubImage);
		}
		// A null displayer keeps the loader's default one.
		if (displayer != null) {
			builder.displayer(displayer);
		}
		// a bare local path gets the scheme the loader needs
		if (uri != null && uri.startsWith("/")) {
			uri = "file://" + uri;
		}
		// Either listener may be null; only the ImageViewWithProgress form passes a progress
		// listener.
		ImageLoader.getInstance().displayImage(uri, view, builder.build(), listener, progressListener);
	}
}
