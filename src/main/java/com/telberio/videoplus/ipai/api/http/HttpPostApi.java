/*
 * A form POST helper. It encodes name/value pairs as UTF-8 application/x-www-form-urlencoded text,
 * writes them as the request body and returns the response text through
 * HttpClientAPI.readResponse.
 */
package com.telberio.videoplus.ipai.api.http;

import com.telberio.videoplus.ipai.api.WSError;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class HttpPostApi {

	/* 以UTF-8表单方式POST，返回应答正文 */
	public static String sendPost(String url, List<NameValuePair> params) throws WSError {
		try {
			StringBuilder sb = new StringBuilder();
			for (NameValuePair p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// For example, name "nick" with value "a b&c" becomes nick=a+b%26c. URLEncoder
				// turns spaces into + and escapes & and =, so pairs cannot run together.
				sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			// The stream is closed before reading, so the body is complete when readResponse asks
			// for the status; an empty list sends an empty body.
			out.close();
			return new String(HttpClientAPI.readResponse(conn), "UTF-8");
		} catch (IOException e) {
			// An encoding failure from URLEncoder is also an IOException, so every failure here
			// becomes WSError.
			throw new WSError(e.toString());
		}
	}
}
