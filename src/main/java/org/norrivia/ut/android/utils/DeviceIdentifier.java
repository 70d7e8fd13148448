package org.norrivia.ut.android.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Random;

public class DeviceIdentifier{
	/**
	 * Generate an ID from the current time and two random numbers.
	 * In case Context is invalid or IMEI is empty, this function can be called.
	 *
	 * @return the generated id.
	 */
	public static final String generateId(){
		// The id is 16 bytes: epoch seconds, the low 32 bits of nanoTime, then two random ints,
		// each big-endian.
		final int timestamp = (int)(System.currentTimeMillis() / 1000);
		final int nanotime = (int)System.nanoTime();
		final int r1 = (new Random()).nextInt();
		final int r2 = (new Random()).nextInt();
		final byte[] timestampBytes = ByteConverter.toBytes(timestamp);
		final byte[] nanotimeBytes = ByteConverter.toBytes(nanotime);
		final byte[] r1Bytes = ByteConverter.toBytes(r1);
		final byte[] r2Bytes = ByteConverter.toBytes(r2);
		byte[] id = new byte[16];
		System.arraycopy(timestampBytes,0,id,0,4);
		System.arraycopy(nanotimeBytes,0,id,4,4);
		System.arraycopy(r1Bytes,0,id,8,4);
		System.arraycopy(r2Bytes,0,id,12,4);
		return BytesEncoder.encode(id);
	}
	
	/**
	 * Get IMEI of phone.
	 * 
	 * @param c
	 *            Android Context.
	 * @return IMEI A string, can be used as the device id.
	 **/
	public static String getImei(Context c) {
		TelephonyManager tm;
		String result = null;
		try {
			tm = (TelephonyManager) c
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (null != tm) {
				// If the id is empty or the call throws, a generated id is used instead. That id
				// changes on every call, so results are not stable across calls.
				result = tm.getDeviceId();
			}
		} catch (Exception e) {
		}
		
		if (StringUtils2.isEmpty(result)){
			result = generateId();
		}

		return result;
	}
	
	public static String getImsi(Context context) {
		TelephonyManager tm ;
		String result = null;
		try{
			tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if(null!=tm){
			result = tm.getSubscriberId();
			}
		}
		catch (Exception e){
		}
		// Uses the same per-call generated fallback as getImei.
		if (StringUtils2.isEmpty(result)){
			result = generateId();
		}

		return result;
    }
}
