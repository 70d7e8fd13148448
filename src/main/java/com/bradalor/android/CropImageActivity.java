/*
 * Lets the user pick a crop region on a local image and returns it as a 180×180 bitmap. onCreate
 * loads the "image_uri" path through ImageLoader with no memory or disc caching. When loading
 * completes, the bitmap goes into the CropImageView and the menu is rebuilt so the done item
 * appears. Done starts GenerateResultTask with a copy of the crop rectangle; it cuts and scales
 * off the main thread, then PostExecute frees the source bitmap and finishes with the crop in the
 * "result" extra.
 */
package com.bradalor.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.aviary.android.feather.common.utils.os.AviaryAsyncTask;
import com.aviary.android.feather.headless.moa.MoaActionList;
import com.aviary.android.feather.headless.moa.MoaPointParameter;
import com.aviary.android.feather.library.graphics.RectD;
import com.bradalor.android.customview.CropImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class CropImageActivity extends BaseBackActivity {
	protected Bitmap mBitmap;
	CropImageView mImageView;
	private final static int AVATAR_SIZE = 180;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_crop_image);

		String file = getIntent().getStringExtra("image_uri");

		// Without a path there is nothing to crop, so the screen closes at once.
		if (file == null) {
			finish();
			return;
		}

		mImageView = (CropImageView) findViewById(R.id.CropImageView);
		mImageView.setDoubleTapEnabled(false);
		mImageView.setScaleEnabled(true);
		mImageView.setScrollEnabled(true);
		mImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
		mImageView.setMinCropSize(100);
		// RGB_565 uses two bytes per pixel instead of four for ARGB_8888.
		DisplayImageOptions mDefaultDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(false).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		ImageLoader.getInstance().loadImage("file://" + file, mDefaultDisplayOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mBitmap = loadedImage;
				mImageView.setImageBitmap(mBitmap, 1.0, true);
				invalidateOptionsMenu();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.crop_image, menu);
		// Done stays hidden until the image has loaded, so the task never runs on a null mBitmap.
		menu.findItem(R.id.menu_crop_image_done).setVisible(mBitmap != null);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_crop_image_done) {
			RectD crop_rect = new RectD(mImageView.getHighlightView().getCropRectD());
			GenerateResultTask task = new GenerateResultTask(crop_rect);
			task.execute(mBitmap);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	class GenerateResultTask extends AviaryAsyncTask<Bitmap, Void, Bitmap> {
		MoaActionList mActionList;
		RectD mCropRect;

		public GenerateResultTask(RectD rect) {
			mCropRect = rect;
		}

		@Override
		protected void PreExecute() {

		}

		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			Bitmap bitmap = params[0];
			Bitmap result = bitmap;

			MoaPointParameter topLeft = new MoaPointParameter();
			topLeft.setValue((int) mCropRect.left, (int) mCropRect.top);

			// One pixel is trimmed from each edge of the crop rectangle, e.g. left 10, top 20,
			// 200×200 gives x 11, y 21, 198×198, which is then scaled to 180×180.
			Bitmap temp = Bitmap.createBitmap(bitmap, (int) mCropRect.left + 1, (int) mCropRect.top + 1,
					(int) mCropRect.width() - 2, (int) mCropRect.height() - 2);
			// createBitmap can hand back the source itself; in that case no scaling is done and
			// the source is returned.
			if (temp != null && temp != bitmap) {
				result = Bitmap.createScaledBitmap(temp, AVATAR_SIZE, AVATAR_SIZE, true);
				// The intermediate crop is recycled only when scaling produced a separate bitmap.
				if (result != null && result != bitmap && result != temp) {
					temp.recycle();
				}

			}

			return result;

		}

		@Override
		protected void PostExecute(Bitmap result) {
			// The source is recycled only when the result is a different bitmap, and the view is
			// cleared so it no longer draws it.
			if (result != null && result != mBitmap) {
				mBitmap.recycle();
				mBitmap = null;
				mImageView.setImageBitmap(null);
			}
			Intent data = new Intent();
			// The cropped bitmap itself travels back to the caller as a Parcelable extra.
			data.putExtra("result", result);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
