/*
 * Converts, formats and parses millisecond timestamps, and clamps times into ranges. Formatting
 * and parsing use one UTC "yyyy-MM-dd HH:mm:ss" formatter that is locked around each use. Several
 * constants are parsed from text during class loading.
 */
package com.cydanex.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeUtils {

	/**
	 * Zone plus daylight offset, captured once at class load; LocalToUTC and UTCToLocal apply this
	 * single value to every timestamp, whatever its date.
	 */
	private static final long timezoneoffset =
			new GregorianCalendar().get(Calendar.ZONE_OFFSET) +
			new GregorianCalendar().get(Calendar.DST_OFFSET);

	private static final DateFormat datetimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static final TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");

	static {
		// Must run before futureTime and the MySQL bounds below are parsed, since static
		// initializers run in text order and those dates are read as UTC.
		datetimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public static final long futureTime = parseDate("2100-01-01 00:00:00").getTime();

	public static long LocalToUTC(long local) {
		return local - timezoneoffset;
	}

	public static long getUTCDateLong(int year, int month, int day, int hour, int minut, int second) {
		Calendar cal = Calendar.getInstance(utcTimeZone);
		// month is 1-based here and is shifted to Calendar's 0-based field; milliseconds are
		// cleared because the instance starts at the current time.
		cal.set(year, month - 1, day, hour, minut, second);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	public static long UTCToLocal(long utc) {
		return utc + timezoneoffset;
	}

	public static long addDuration(long time, Duration duration) {
		return time + duration.inMillis();
	}

	public static Date addDuration(Date date, Duration duration) {
		return new Date(addDuration(date.getTime(), duration));
	}

	public static long getUTCTime() {
		return System.currentTimeMillis();
	}

	public static Date getUTCDate() {
		return new Date(getUTCTime());
	}

	public static String formatDate(Date date) {
		synchronized (datetimeFormat) {
			return datetimeFormat.format(date);
		}
	}

	public static String formatDate(long time) {
		return formatDate(new Date(time));
	}

	public static Date parseDateThrow(String date) throws ParseException {
		synchronized (datetimeFormat) {
			return datetimeFormat.parse(date);
		}
	}

	/**
	 * Returns null on bad input instead of throwing a ParseException.
	 */
	public static Date parseDate(String date) {
		try {
			return parseDateThrow(date);
		} catch (ParseException ex) {
			return null;
		}
	}

	/**
	 * Clamps to min..max, e.g. normalizeTime(5, 10, 20) returns 10.
	 */
	public static long normalizeTime(long time, long min, long max) {
		if (time < min) {
			return min;
		} else if (time > max) {
			return max;
		} else {
			return time;
		}
	}

	private static long minMySqlTimestamp = parseDate("1970-01-02 00:00:00").getTime();
	private static long maxMySqlTimestamp = parseDate("2038-01-01 00:00:00").getTime();

	public static long normalizeMySqlTimestamp(long time) {
		return normalizeTime(time, minMySqlTimestamp, maxMySqlTimestamp);
	}
}
