/*
 * Sends login and registration requests through HttpClientAPI.doGet2Api, passing name-value pairs
 * along with the target URL, and returns the trimmed response text.
 */
package com.telberio.videoplus.ipai.api;

import com.telberio.videoplus.ipai.api.http.HttpClientAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 点信服务接口
 */
public class VideoPlusServerAPI {
	/* 登陆接口 */
	public String login(String name ,  String password,  String loginUrl) throws WSError {
		String jsondata = null;
		try {
			// Only the user name is URL-encoded as UTF-8; the password is passed as given.
			String encoderName =  URLEncoder.encode(name, "UTF-8");
			String[][] rp = { {"username", encoderName},  {"password",  password }};
			jsondata = HttpClientAPI.doGet2Api(loginUrl, rp);
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		}
		return jsondata.trim();
	}
	/* 注册接口 */
	public String register(Map<String, String> paraMap) throws WSError {		
		String userName = paraMap.get("username");
		String email = paraMap.get("email");
		String password = paraMap.get("password");
		String rePassword = paraMap.get("rePassword");
		String regeditUrl = paraMap.get("regeditUrl");
		// The map's rePassword value goes out under the name password2, and keys missing from the
		// map give null values.
		String[][] rp = { { "username", userName }, {"email",email},
		{"password",password},{"password2",rePassword}};
		String jsondata = HttpClientAPI.doGet2Api(regeditUrl, rp);
		
		return jsondata.trim();
	}
}
