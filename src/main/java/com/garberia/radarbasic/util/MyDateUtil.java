package com.garberia.radarbasic.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers. longTOString takes milliseconds; longTOString3, longTOString4 and
 * stringTOlongDate work in epoch seconds, as the radar counts time.
 */
public class MyDateUtil {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String longTOString(long millis) {
		return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date(millis));
	}

	public static String longTOString3(long seconds) {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
	}

	public static String longTOString4(long seconds) {
		return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date(seconds * 1000));
	}

	/** Parses what longTOString writes; 0 for text in another form. */
	public static long stringTOlongDate(String date) {
		try {
			return new SimpleDateFormat(PATTERN, Locale.getDefault()).parse(date).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}
}
