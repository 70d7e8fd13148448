/*
 * Splits an int into four bytes, most significant first; 0x01020304 gives {1, 2, 3, 4}.
 */
package org.norrivia.ut.android.utils;

public class ByteConverter {	
	public static byte[] toBytes(int i){
		int tmp = i;
		byte[] result = new byte[4];
		result[3] = (byte)(tmp % 256);
		tmp = tmp >> 8; 
		result[2] = (byte)(tmp % 256);
		tmp = tmp >> 8; 
		result[1] = (byte)(tmp % 256);
		tmp = tmp >> 8; 
		result[0] = (byte)(tmp % 256);
		return result;
	}
}
