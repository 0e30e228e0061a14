/*
 * Formats a date as yyyy-MM-dd HH:mm in the default time zone, using a new formatter for each
 * call.
 */
package com.telberio.videoplus.ipai.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	public static String dateToStr(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}
}
