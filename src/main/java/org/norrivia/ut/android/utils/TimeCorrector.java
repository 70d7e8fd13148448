/*
 * Shifts times by a fixed millisecond offset given at construction and formats the result as
 * "yyyy-MM-dd HH:mm:ss" in the GMT+8 zone.
 */
package org.norrivia.ut.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeCorrector {
	private long offsetMillis = 0;
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat timeMillisFormat = new SimpleDateFormat("HH:mm:ss SSS");
	
	public TimeCorrector(long offsetMillis){
		dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		timeMillisFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		this.offsetMillis = offsetMillis;
	}
	
	public long correctedTime(Date d){
		long time = System.currentTimeMillis();
		// A null date means the current time; e.g. an offset of 3600000 moves the result one hour
		// later.
		if(d != null){
			time = d.getTime();
		}
		return time + offsetMillis;
	}
	
	public String formatTime(Date d) {
		long time = System.currentTimeMillis();
		if(d != null){
			time = d.getTime();
		}
		Date date = new Date(time + offsetMillis);
		return dateTimeFormat.format(date); 
	}
}
