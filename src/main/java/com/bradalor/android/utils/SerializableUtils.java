package com.bradalor.android.utils;

import java.io.Serializable;

/**
 * Turns the values read back with Parcel.readSerializable into the boxed types, null staying null.
 */
public class SerializableUtils {

	public static Long toLong(Serializable s) {
		// Any Number is accepted and narrowed by its own method; a non-Number throws
		// ClassCastException.
		return s == null ? null : ((Number) s).longValue();
	}

	public static Integer toInteger(Serializable s) {
		return s == null ? null : ((Number) s).intValue();
	}

	public static Double toDouble(Serializable s) {
		return s == null ? null : ((Number) s).doubleValue();
	}

	public static Boolean toBoolean(Serializable s) {
		return (Boolean) s;
	}
}
