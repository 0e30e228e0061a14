/*
 * Small file and stream helpers: whole-file UTF-8 write and read, draining a stream to bytes, and
 * splitting names out of paths. The read and write helpers print I/O errors, and readFileData then
 * returns null.
 */
package com.telberio.videoplus.ipai.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/* 以UTF-8写入整个文件（绝对路径） */
	public static void writeFileData(String path, String text, Context context) {
		try {
			// This overwrites any existing file rather than appending; if the parent directory is
			// missing, the open fails and nothing is written.
			FileOutputStream out = new FileOutputStream(path);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/* 读出整个文件，文件不存在时返回null */
	public static String readFileData(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try {
			return new String(readAll(new FileInputStream(file)), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/* 读完并关闭输入流 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// The stream passed in is closed here, so callers such as readResponse do not close it
		// again.
		in.close();
		return out.toByteArray();
	}

	/* 去掉目录与扩展名的文件名 */
	public static String getPreName(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps names that start with a dot whole: "/a/.nomedia" stays ".nomedia", while
		// "/a/clip.v1.mp4" becomes "clip.v1".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static long getFileSize(String path) {
		// File.length returns 0 when the file does not exist.
		return new File(path).length();
	}
}
