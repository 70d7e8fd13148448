package com.bradalor.android.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class Blur {

	/**
	 * Box blur of the given radius, run twice over rows and columns. With canReuseInBitmap the
	 * source bitmap is blurred in place when it is mutable, else a copy is blurred.
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		// The copy is ARGB_8888 and mutable, so setPixels below can write to it, and the source is
		// left untouched.
		Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
				: sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// A radius under 1 returns the bitmap unblurred, still a copy unless reused in place.
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < 2; pass++) {
			// Rows go from pix into tmp, then columns from tmp back into pix, so each pass ends
			// with the result in pix.
			blurLines(pix, tmp, w, h, 1, w, radius);
			blurLines(tmp, pix, h, w, w, 1, radius);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel over radius pixels on either side along a line; lines count, each length
	 * long, step apart within a line and lineStep apart from each other.
	 */
	private static void blurLines(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is cut at the line's ends, so edge pixels average fewer samples:
				// radius 2 at i = 0 uses 3 pixels.
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int p = in[base + k * step];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
