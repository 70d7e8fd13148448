package com.bradalor.android.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.aviary.android.feather.library.graphics.RectD;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * An image the user moves and zooms under a fixed crop frame of a given width/height ratio. The
 * frame is the largest of that ratio inside the image as first shown; the highlight view gives the
 * part of the bitmap under it.
 */
public class CropImageView extends ImageViewTouch {

	HighlightView mHighlightView;
	int mMinCropSize;
	/**
	 * Width over height. It is 1 (a square) until setImageBitmap sets another ratio.
	 */
	double mAspectRatio = 1;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The smallest crop, in bitmap pixels: a smaller part under the frame is widened around its
	 * centre.
	 */
	public void setMinCropSize(int size) {
		mMinCropSize = size;
	}

	/**
	 * Shows bitmap under a crop frame of aspectRatio (width / height); the frame keeps that ratio
	 * (fixedRatio; a free frame is not offered).
	 */
	public void setImageBitmap(Bitmap bitmap, double aspectRatio, boolean fixedRatio) {
		mAspectRatio = aspectRatio;
		// A new bitmap gets a new frame; a null bitmap removes the frame.
		mHighlightView = bitmap == null ? null : new HighlightView(bitmap.getWidth(), bitmap.getHeight());
		setImageBitmap(bitmap);
	}

	public HighlightView getHighlightView() {
		return mHighlightView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mHighlightView != null) {
			mHighlightView.draw(canvas);
		}
	}

	public class HighlightView {
		final int mBitmapWidth;
		final int mBitmapHeight;
		RectF mFrame;
		final Paint mShade = new Paint();
		final Paint mBorder = new Paint();

		HighlightView(int bitmapWidth, int bitmapHeight) {
			mBitmapWidth = bitmapWidth;
			mBitmapHeight = bitmapHeight;
			mShade.setColor(0x99000000);
			mBorder.setColor(Color.WHITE);
			mBorder.setStyle(Paint.Style.STROKE);
			mBorder.setStrokeWidth(2);
		}

		/**
		 * The frame in view coordinates, set from the image's place on screen when first asked
		 * after layout.
		 */
		RectF getFrame() {
			// The frame is recomputed while the view has no width, so a frame asked for before
			// layout is not kept.
			if (mFrame == null || getWidth() == 0) {
				RectF shown = new RectF(0, 0, getWidth(), getHeight());
				RectF image = getBitmapRect();
				// An image lying wholly outside the view leaves an empty frame. With no image
				// rect, the whole view is used.
				if (image != null && !shown.intersect(image)) {
					shown.setEmpty();
				}
				// The largest rect of the ratio that fits. E.g. 1080 x 1200 at 1.5 gives 1080 x
				// 720, centred.
				float width = Math.min(shown.width(), (float) (shown.height() * mAspectRatio));
				float height = (float) (width / mAspectRatio);
				mFrame = new RectF(shown.centerX() - width / 2, shown.centerY() - height / 2, shown.centerX() + width / 2,
						shown.centerY() + height / 2);
			}
			return mFrame;
		}

		/** The part of the bitmap under the frame, in bitmap pixels, inside the bitmap. */
		public RectD getCropRectD() {
			RectF crop = new RectF(getFrame());
			Matrix inverse = new Matrix();
			// Undoes the current pan and zoom, mapping the frame from view pixels to bitmap
			// pixels.
			getImageViewMatrix().invert(inverse);
			inverse.mapRect(crop);
			// Grown to at least mMinCropSize but never beyond the bitmap. E.g. 80 with a minimum
			// of 200 on a 1000-wide bitmap gives 200.
			double width = Math.min(Math.max(crop.width(), mMinCropSize), mBitmapWidth);
			double height = Math.min(Math.max(crop.height(), mMinCropSize), mBitmapHeight);
			// Shifts the rect back inside the bitmap without changing its size.
			double left = Math.min(Math.max(crop.centerX() - width / 2, 0), mBitmapWidth - width);
			double top = Math.min(Math.max(crop.centerY() - height / 2, 0), mBitmapHeight - height);
			return new RectD(left, top, left + width, top + height);
		}

		void draw(Canvas canvas) {
			RectF frame = getFrame();
			// Four bands shade the view around the frame and leave the frame itself clear.
			canvas.drawRect(0, 0, getWidth(), frame.top, mShade);
			canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mShade);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, mShade);
			canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mShade);
			canvas.drawRect(frame, mBorder);
		}
	}
}
