/*
 * Builds and streams a multipart/form-data request in one pass and returns the raw response bytes
 * through HttpClientAPI.readResponse. Text fields go first, then files, then the closing boundary.
 * Fields are collected through the add methods before send; LinkedHashMap keeps them in insertion
 * order, and a repeated name replaces the earlier value. When a Handler is given, writeFile posts
 * upload progress to it as the file bytes go out.
 */
package com.telberio.videoplus.ipai.api.http;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次 multipart/form-data 的POST。给了 Handler 时，写文件的过程中发送 what=2、obj=百分比 的消息。
 */
public class HttpPostUtil {
	/**
	 * Each part starts with -- plus this value, and the body ends with the same value wrapped in
	 * -- on both sides.
	 */
	private static final String BOUNDARY = "----VideoPlusFormBoundary";

	private final String url;
	private final Handler handler;
	private final Map<String, String> textParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public HttpPostUtil(String url) {
		this(url, null);
	}

	public HttpPostUtil(String url, Handler handler) {
		this.url = url;
		this.handler = handler;
	}

	public void addTextParameter(String name, String value) {
		textParams.put(name, value);
	}

	public void addFileParameter(String name, File value) {
		fileParams.put(name, value);
	}

	public byte[] send() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// Chunked streaming sends the body as it is written, so large files do not have to be
		// buffered in memory to compute a Content-Length.
		conn.setChunkedStreamingMode(8192);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> e : textParams.entrySet()) {
			// Text values are written as UTF-8 without escaping, and each part ends with CRLF
			// before the next boundary.
			write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
					+ e.getValue() + "\r\n");
		}
		for (Map.Entry<String, File> e : fileParams.entrySet()) {
			File file = e.getValue();
			write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			writeFile(out, file);
			// The CRLF after the file bytes closes the part before the next delimiter.
			write(out, "\r\n");
		}
		write(out, "--" + BOUNDARY + "--\r\n");
		out.close();
		// Only the body of a 200 response is returned; any other status throws WSError.
		return HttpClientAPI.readResponse(conn);
	}

	private void writeFile(OutputStream out, File file) throws Exception {
		// Taking the max with 1 keeps the division below from dividing by zero when the file is
		// empty.
		long total = Math.max(file.length(), 1);
		long written = 0;
		int lastPercent = -1;
		byte[] buffer = new byte[8192];
		InputStream in = new FileInputStream(file);
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			written += n;
			// For example, a 20000-byte file reports 40, 81 and 100 after 8192, 16384 and 20000
			// bytes (8192*100/20000 truncates to 40).
			int percent = (int) (written * 100 / total);
			// A message is sent only when the percentage changes, instead of one per 8 KB chunk.
			if (handler != null && percent != lastPercent) {
				// The message has what = 2 and obj set to the Integer percent, and the receiving
				// Handler must expect that shape.
				handler.obtainMessage(2, percent).sendToTarget();
				lastPercent = percent;
			}
		}
		in.close();
	}

	private static void write(OutputStream out, String s) throws Exception {
		out.write(s.getBytes("UTF-8"));
	}
}
