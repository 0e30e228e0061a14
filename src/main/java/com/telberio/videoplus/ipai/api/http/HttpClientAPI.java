/*
 * A GET helper plus the shared response reader used by HttpPostApi and HttpPostUtil. readResponse
 * accepts only status 200, reads the whole body and disconnects on every path.
 */
package com.telberio.videoplus.ipai.api.http;

import com.telberio.videoplus.ipai.api.WSError;
import com.telberio.videoplus.ipai.utils.FileUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClientAPI {

	/* GET url?name=value&...（值按原样发送），返回UTF-8文本；任何失败都抛出WSError */
	public static String doGet2Api(String url, String[][] params) throws WSError {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				// For example, params {{"a","1"},{"b","2"}} append ?a=1&b=2 to the url, so the url
				// passed in must not already contain a query.
				sb.append(i == 0 ? '?' : '&').append(params[i][0]).append('=').append(params[i][1]);
			}
		}
		try {
			return new String(readResponse((HttpURLConnection) new URL(sb.toString()).openConnection()), "UTF-8");
		} catch (IOException e) {
			// Only the exception text is kept; the original exception is not attached as the
			// cause.
			throw new WSError(e.toString());
		}
	}

	/* 读取应答正文；状态不是200时抛出WSError */
	static byte[] readResponse(HttpURLConnection conn) throws IOException, WSError {
		try {
			// getResponseCode sends the request if it has not gone out yet, so POST callers must
			// have written and closed the body before this call.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new WSError("HTTP " + status + " " + conn.getURL());
			}
			return FileUtils.readAll(conn.getInputStream());
		} finally {
			// This runs on success, on the non-200 throw and on I/O failure alike.
			conn.disconnect();
		}
	}
}
