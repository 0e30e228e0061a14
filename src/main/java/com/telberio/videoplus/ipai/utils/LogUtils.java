/*
 * Builds a log tag from a class's simple name, so renaming the class changes its tag.
 */
package com.telberio.videoplus.ipai.utils;

public class LogUtils {
	public static String makeLogTag(Class<?> cls) {
		return cls.getSimpleName();
	}
}
