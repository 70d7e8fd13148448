package org.norrivia.ut.android.utils;

public class StringUtils2 {

	/**
	 * Whitespace-only text counts as non-empty. Only null and zero length are empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
