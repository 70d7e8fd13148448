package com.bradalor.android.offline.download.core;

import com.bradalor.android.manager.CacheManager;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * Names of cached answers and downloaded images: the generator of the image cache, so a file an
 * offline download stores is the one the image loader looks for.
 */
public class FileGenerator {

	/**
	 * This must stay the image cache's generator, or the image loader would not find downloaded
	 * files.
	 */
	public static FileNameGenerator getDefaultFileNameGenerator() {
		return CacheManager.getDefaultFileNameGenerator();
	}
}
