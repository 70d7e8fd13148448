package com.bradalor.android.utils;

import android.content.Context;

import com.bradalor.android.api.wiki.StorageUtils;
import com.bradalor.android.app.BradaLorApplication;

import java.io.File;

/**
 * Moves the pictures of versions before 1.2.0, kept in the image loader's own cache folder, into
 * the picture cache that the image loader and the offline downloads now share.
 */
public class FilesTransfer {

	public static void movePicsToNewCachePath_BaseOn_120() {
		Context context = BradaLorApplication.getInstance();
		File oldDir = com.nostra13.universalimageloader.utils.StorageUtils.getIndividualCacheDirectory(context);
		File newDir = StorageUtils.getPicCacheDir(context);
		File[] files = oldDir.listFiles();
		// Nothing to move when the old folder is missing or unreadable, or is the same folder as
		// the new one.
		if (files == null || oldDir.equals(newDir)) {
			return;
		}
		for (File file : files) {
			File target = new File(newDir, file.getName());
			// A file already present in the new folder wins; a failed renameTo leaves the old file
			// where it was.
			if (file.isFile() && !target.exists()) {
				file.renameTo(target);
			}
		}
	}
}
