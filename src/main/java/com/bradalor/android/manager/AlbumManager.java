package com.bradalor.android.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves photos to the device's album: a new file in the pictures folder, then the media scanner.
 */
public class AlbumManager {
	private static AlbumManager sInstance;
	Context mContext;

	private AlbumManager(Context context) {
		// Holds the application context, so the singleton keeps no activity alive.
		mContext = context.getApplicationContext();
	}

	public static synchronized AlbumManager getInstance(Context context) {
		if (sInstance == null)
			sInstance = new AlbumManager(context);
		return sInstance;
	}

	public File createImageFile() throws IOException {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BradaLor");
		if (!dir.exists() && !dir.mkdirs())
			throw new IOException("Cannot create " + dir);
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		// createTempFile adds random digits after the prefix, so two photos taken in the same
		// second still get distinct files.
		return File.createTempFile(name, ".jpg", dir);
	}

	public void galleryAddPic(File file) {
		// The media scanner picks the file up so it shows in the gallery.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(file));
		mContext.sendBroadcast(intent);
	}
}
