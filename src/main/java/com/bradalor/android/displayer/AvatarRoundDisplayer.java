package com.bradalor.android.displayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows an avatar as a circle of the given size in pixels, the picture centre-cropped into it.
 */
public class AvatarRoundDisplayer implements BitmapDisplayer {
	protected Context mContext;
	protected int mSize;

	public AvatarRoundDisplayer(Context context, int size) {
		mContext = context;
		mSize = size;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageBitmap(roundBitmap(bitmap, 0));
	}

	/**
	 * The circle, with a white ring borderWidth pixels wide when borderWidth is above 0.
	 */
	protected Bitmap roundBitmap(Bitmap bitmap, int borderWidth) {
		// ARGB_8888 keeps the corners outside the circle transparent.
		Bitmap output = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Scales the shorter side to mSize so the circle is always filled: a 200x100 picture at
		// mSize 50 scales by 0.5 to 100x50.
		float scale = (float) mSize / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Centres the scaled picture: the 100x50 example shifts by (50 - 100) / 2 = -25, cropping
		// 25 pixels from each side.
		matrix.postTranslate((mSize - bitmap.getWidth() * scale) / 2f, (mSize - bitmap.getHeight() * scale) / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		float radius = mSize / 2f;
		canvas.drawCircle(radius, radius, radius, paint);
		if (borderWidth > 0) {
			Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
			border.setStyle(Paint.Style.STROKE);
			border.setColor(0xffffffff);
			border.setStrokeWidth(borderWidth);
			// A stroke is centred on its path, so the path sits half a width in and the ring ends
			// at the circle's edge.
			canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);
		}
		return output;
	}
}
