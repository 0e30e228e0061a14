/*
 * Null-tolerant string helpers: emptiness, e-mail shape and equality where two nulls count as
 * equal.
 */
package com.telberio.videoplus.ipai.utils;

import java.util.regex.Pattern;

public class StringUtil {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEMailAddress(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	public static boolean compare(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
