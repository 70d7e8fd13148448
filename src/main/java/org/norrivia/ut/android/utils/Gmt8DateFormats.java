/*
 * Holds two date formatters, full date-time and time with milliseconds, both set by the
 * constructor to the GMT+8 zone instead of the device zone.
 */
package org.norrivia.ut.android.utils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Gmt8DateFormats {
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss SSS");
	
	public Gmt8DateFormats(){
		dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
	}
}
