/*
 * Reads a uid's cumulative TCP received and sent byte counts. Each getter first asks TrafficStats
 * through reflection on SDK 8 and up, and falls back to the per-uid files under /proc/uid_stat
 * when that gives no positive count; getUidSnapshot combines both into a TrafficSnapshot.
 */
package org.norrivia.ut.android.traffic;

import android.net.TrafficStats;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.norrivia.ut.android.utils.AndroidVersion;
import org.norrivia.ut.android.utils.ReflectionUtils;

/**
 * This class provides some static functions to read per-uid traffic data,
 * either through TrafficStats or from system files.
 */
public class TrafficStatsReader {
	/**
	 * Calls TrafficStats.getUidRxBytes by reflection; a null or non-Long result and the
	 * UNSUPPORTED marker all become 0, so callers treat 0 as no figure.
	 */
	static private long readUidRxBytes(int uid){
		Object /*long | null*/ result = ReflectionUtils.invokeStaticMethod("android.net.TrafficStats","getUidRxBytes"
				,new Object[]{uid}
				,new Class[]{int.class});
		if(result != null && result instanceof Long){
			Long l = (Long)result;
			if(l.longValue() == TrafficStats.UNSUPPORTED){
				l = 0L;
			}
			return l;
		}else{
			return 0L;
		}
	}
	
	/**
	 * Same mapping as readUidRxBytes, applied to getUidTxBytes.
	 */
	static private long readUidTxBytes(int uid){
		Object /*long | null*/ result = ReflectionUtils.invokeStaticMethod("android.net.TrafficStats","getUidTxBytes"
				,new Object[]{uid}
				,new Class[]{int.class});
		if(result != null && result instanceof Long){
			Long l = (Long)result;
			if(l.longValue() == TrafficStats.UNSUPPORTED){
				l = 0L;
			}
			return l;
		}else{
			return 0L;
		}
	}
	
	/**
	 * Reads the stream to its end in 1024-byte chunks, decodes it with the platform default
	 * charset and closes both streams in finally; on a read error the result stays the empty
	 * string.
	 */
	static private String readStream (FileInputStream inputStream) {  
        String result = "";
        ByteArrayOutputStream outputStream = null;  
        try {
        	outputStream = new ByteArrayOutputStream();  
            byte[] buffer = new byte[1024];  
            int n = 0;  
            while ((n = inputStream.read(buffer))!= -1) {  
                outputStream.write(buffer, 0, n);  
            }  
            result = outputStream.toString();  
        } catch (IOException e) {  
        } finally {  
        	if (outputStream != null) {  
                try {  
                	outputStream.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }
        	if (inputStream != null) {  
                try {  
                	inputStream.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }
        }
        
        return result;  	
	}
	
	static public long getTcpRcvBytes(int uid){
		long rcv = 0L;
		if( AndroidVersion.getSdkInt() >= 8){
			long statsRcv = readUidRxBytes(uid);
			// A zero from TrafficStats may mean no data, so only a positive count is returned;
			// otherwise the proc file is tried.
			if ( statsRcv > 0 ) {
				return statsRcv;
			}
		}
		FileInputStream inStream = null;
		try {
			String filePath = "/proc/uid_stat/" + String.valueOf(uid) + "/tcp_rcv";
			File file = new File(filePath);
			// A missing file gives 0 rather than an error.
			if (!file.exists()) return rcv;
			inStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {  
        	e.printStackTrace();
        	return rcv;
        }
		String contentString = readStream(inStream);
		// Empty or non-numeric file content makes parseLong throw NumberFormatException, which
		// reaches the caller.
		rcv = Long.parseLong(contentString.trim());
		return rcv;
	}
	
	/**
	 * Mirrors getTcpRcvBytes, using getUidTxBytes and the tcp_snd file.
	 */
	static public long getTcpSndBytes(int uid){
		long snd = 0L;
		if( AndroidVersion.getSdkInt() >= 8){
			long statsSnd = readUidTxBytes(uid);
			if ( statsSnd > 0 ) {
				return statsSnd;
			}
		}
		FileInputStream inStream = null;
		try { 
			String filePath = "/proc/uid_stat/" + String.valueOf(uid) + "/tcp_snd";
			File file = new File(filePath);
			if (!file.exists()) return snd;
			inStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {  
        	e.printStackTrace();
        	return snd;
        } 
		String contentString = readStream(inStream);
		snd = Long.parseLong(contentString.trim());
		return snd;
	}
	
	static public TrafficSnapshot getUidSnapshot(int uid){
		TrafficSnapshot snapshot = new TrafficSnapshot();
		// Sent bytes are read before received bytes; the snapshot is never null, and each field is
		// 0 when no source gives a count.
		snapshot.setTxBytes(getTcpSndBytes(uid));
		snapshot.setRxBytes(getTcpRcvBytes(uid));
		return snapshot;
	}
}
