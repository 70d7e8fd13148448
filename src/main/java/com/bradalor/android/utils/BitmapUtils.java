package com.bradalor.android.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	/**
	 * Writes the bitmap to file as JPEG; recycle frees it afterwards, for callers that keep no use of it.
	 */
	public static boolean saveBitmap(Bitmap bitmap, File file, boolean recycle) {
		boolean saved = false;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 90 JPEG keeps no alpha; saved stays false after an IOException or a failed
			// compress.
			saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			LogUtils.w("BitmapUtils", "saveBitmap " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			// This runs in finally, so the bitmap is freed even when writing fails.
			if (recycle) {
				bitmap.recycle();
			}
		}
		return saved;
	}
}
