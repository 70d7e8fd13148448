package org.norrivia.ut.android.utils;

import android.util.Base64;

public class BytesEncoder {

	public static String encode(byte[] bytes) {
		// NO_WRAP gives a single line without the breaks that Base64.DEFAULT inserts.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
