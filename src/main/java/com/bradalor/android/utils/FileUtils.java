package com.bradalor.android.utils;

public class FileUtils {

	/**
	 * The last part of a path, without its extension when withoutExtension is set.
	 */
	public static String getFileName(String path, boolean withoutExtension) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name like ".nomedia" whole.
		if (withoutExtension && dot > 0) {
			name = name.substring(0, dot);
		}
		return name;
	}
}
