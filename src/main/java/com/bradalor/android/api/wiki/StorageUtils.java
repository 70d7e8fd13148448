package com.bradalor.android.api.wiki;

import android.content.Context;

import java.io.File;

public class StorageUtils {

	/**
	 * The picture cache: the image loader's disc cache and the offline downloads share it.
	 */
	public static File getPicCacheDir(Context context) {
		// The external cache may be unavailable (null); the internal cache is used then.
		File root = context.getExternalCacheDir();
		File dir = new File(root != null ? root : context.getCacheDir(), "pics");
		dir.mkdirs();
		return dir;
	}
}
