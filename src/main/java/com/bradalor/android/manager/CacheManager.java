package com.bradalor.android.manager;

import android.content.Context;

import com.bradalor.android.utils.LogUtils;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files kept between runs: JSON answers under a name (textual cache) and downloaded media.
 * Names made from URLs go through the same generator as the image cache.
 */
public class CacheManager {
	private static final FileNameGenerator FILE_NAME_GENERATOR = new Md5FileNameGenerator();
	private static CacheManager sInstance;

	private Context mContext;
	private File mTextualDir;
	private File mMediaDir;

	private CacheManager(Context context) {
		mContext = context;
		mTextualDir = new File(context.getCacheDir(), "textual");
		File external = context.getExternalCacheDir();
		mMediaDir = new File(external != null ? external : context.getCacheDir(), "media");
		mTextualDir.mkdirs();
		mMediaDir.mkdirs();
	}

	public static synchronized CacheManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new CacheManager(app);
		}
		return sInstance;
	}

	public static FileNameGenerator getDefaultFileNameGenerator() {
		return FILE_NAME_GENERATOR;
	}

	/**
	 * The text saved under name, or null when there is none.
	 */
	public String getTextualCache(String name) {
		File file = new File(mTextualDir, name);
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			in.close();
			return new String(data, 0, read, "UTF-8");
		} catch (IOException e) {
			LogUtils.w("CacheManager", "getTextualCache " + e);
			return null;
		}
	}

	/**
	 * Saves the text under name; a failed write is the caller's to handle. The text is written
	 * beside the file and renamed over it, so an interrupted write never leaves a cut-off file.
	 */
	public void saveTextualCache(String name, String content) throws IOException {
		File temp = new File(mTextualDir, name + ".tmp");
		OutputStream out = new FileOutputStream(temp);
		out.write(content.getBytes("UTF-8"));
		out.close();
		if (!temp.renameTo(new File(mTextualDir, name))) {
			throw new IOException("cannot rename " + temp);
		}
	}

	public File getMediaFile(String name) {
		return new File(mMediaDir, name);
	}

	public boolean isMediaFileExist(String name) {
		return getMediaFile(name).exists();
	}
}
