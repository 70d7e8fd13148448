package com.bradalor.android.utils;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

	public static long currentMillis() {
		return System.currentTimeMillis();
	}

	public static long currentSeconds() {
		return System.currentTimeMillis() / 1000L;
	}

	/**
	 * Calendar days from start to end, both counted: the same day gives 1, the next day 2.
	 * Gives 0 when either date is missing.
	 */
	public static int daysBetween(Date start, Date end) {
		if (start == null || end == null) {
			return 0;
		}
		// Example: 23:00 one day and 01:00 the next are day numbers n and n+1, giving 2; an end
		// one day before start gives 0.
		return (int) (dayNumber(end) - dayNumber(start)) + 1;
	}

	public static boolean sameDay(Date a, Date b) {
		return dayNumber(a) == dayNumber(b);
	}

	/**
	 * Days since the epoch of the local calendar day the date falls on.
	 */
	private static long dayNumber(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Adding the zone and DST offsets turns UTC millis into local wall-clock millis, so days
		// split at local midnight.
		long local = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
		// floorDiv keeps times before the epoch on the right day: -1 ms gives day -1, where plain
		// division would give 0.
		return Math.floorDiv(local, DAY_MILLIS);
	}

	/** Date with year, e.g. "March 5, 2014". */
	public static String longString(Context context, Date date) {
		return android.text.format.DateUtils.formatDateTime(context, date.getTime(),
				android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_YEAR);
	}

	/** Date with year and weekday, e.g. "Wednesday, March 5, 2014". */
	public static String longString2(Context context, Date date) {
		return android.text.format.DateUtils.formatDateTime(context, date.getTime(),
				android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_YEAR
						| android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY);
	}

	/** Date without year, e.g. "March 5". */
	public static String shortString(Context context, Date date) {
		return android.text.format.DateUtils.formatDateTime(context, date.getTime(),
				android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_NO_YEAR);
	}
}
