package com.drasafen.doctor.data;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats times in milliseconds with the pattern last set.
 */
public class DateFormatter {

	private static String pattern = "yyyy-MM-dd";

	public static void setPattern(String newPattern) {
		pattern = newPattern;
	}

	public static String format(long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
