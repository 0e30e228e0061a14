/*
 * Endpoint addresses for the account, upload and Sina Weibo OAuth calls. Each constant is built
 * once at class load by appending a path to SERVER, so SERVER must end with a slash for the paths
 * to join.
 */
package com.telberio.videoplus.ipai.utils;

/**
 * 服务器地址。所有地址（包括 strings.xml 中的 url_*，见 VideoPlusApplication）都以 SERVER 为基址。
 */
public class Constants {
	public static final String SERVER = "http://localhost:8765/";

	public static final String KANKAN_ACCOUNT_LOGIN = SERVER + "account/login";
	public static final String KANKAN_ACCOUNT_REGISTER = SERVER + "account/register";
	public static final String KANKAN_ACCOUNT_AUTH = SERVER + "account/auth";
	public static final String KANKAN_UPLOAD_ENTITY = SERVER + "upload/entity";
	public static final String KANKAN_UPLOAD_INFO = SERVER + "upload/info";

	/* 关注官方微博的页面 */
	public static final String KANKAN_SINA_WEIBO = SERVER + "sina/follow";

	/* 新浪微博 OAuth 1.0a */
	public static final String SINA_CONSUMER_KEY = "videoplus";
	public static final String SINA_CONSUMER_SECRET = "videoplus-secret";
	public static final String SINA_REQUEST_TOKEN_URL = SERVER + "sina/oauth/request_token";
	public static final String SINA_ACCESS_TOKEN_URL = SERVER + "sina/oauth/access_token";
	/**
	 * This ends with oauth_token=, so the request token is appended directly to form the
	 * authorization page address.
	 */
	public static final String SINA_WEIBO_TOKEN_URL = SERVER + "sina/oauth/authorize?oauth_token=";
	/**
	 * SinaWebViewActivity treats any page address starting with this as the end of authorization.
	 */
	public static final String SINA_WEIBO_OAUTH_CALLBACK = SERVER + "sina/callback";
}
