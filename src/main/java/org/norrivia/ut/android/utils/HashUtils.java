/*
 * Computes MD5 digests and renders them as uppercase hex. md5HexOfString encodes text as UTF-8,
 * and every failure path, including null or empty input, returns a fixed string of sixteen zero
 * characters instead of a digest.
 */
package org.norrivia.ut.android.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
	public static char hexDigits[]={'0','1','2','3','4','5','6','7','8','9', 
		'A','B','C','D','E','F'}; 
	
	public static String toHex(byte[] md){
		StringBuilder sb = new StringBuilder(md.length * 2);
		for(int i = 0; i < md.length; i++){
			// High nibble then low nibble, each indexing hexDigits; e.g. byte -1 (0xFF) becomes
			// "FF" and 0x0A becomes "0A".
			sb.append(hexDigits[(md[i] & 0xf0)>>>4]);
			sb.append(hexDigits[md[i] & 0x0f]);
		}
		return sb.toString();
	}
	
	public static byte[] md5(byte[] bytes) {
		byte[] md=null;
		if (bytes != null) {
			try {
				MessageDigest mdInst=MessageDigest.getInstance("MD5");
				mdInst.update(bytes);
				// Null input or a missing MD5 provider leaves md null, which md5Hex turns into the
				// fallback string.
				md=mdInst.digest();	
			}catch (NoSuchAlgorithmException e) { 
				e.printStackTrace(); 
			}
		}		
		return md;
	}	
	
	public static String md5Hex(byte[] bytes){
		byte[] md5 = md5(bytes);
		return (md5 != null) ? toHex(md5) : new String("0000000000000000");
	}
	
	public static String md5HexOfString(String s){
		if (!StringUtils2.isEmpty(s)) {
			byte[] bytes = null;
			try {
				bytes = s.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return md5Hex(bytes);
		}
		return new String("0000000000000000");
	}
}
