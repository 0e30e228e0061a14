/*
 * Reads and writes login data, Sina access data, a login nickname and two server URLs, each group
 * in its own private SharedPreferences file named by one of the tag constants. Account lookups
 * read the KANKAN file first and fall back to the Sina file, so a Sina login still yields a uid
 * and name when no own account is stored. cleanAccount empties both account files, while the
 * nickname and URL files are only reset to empty strings by their init methods. Every write is
 * finished with commit.
 */
package com.telberio.videoplus.ipai.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.telberio.videoplus.ipai.bean.AccountBean;
import com.telberio.videoplus.ipai.bean.SinaAccessBean;

/**
 * 客户端的属性存储工具类。
 */
public class Preferences {

	/** 存储SP的名称列表 */
	public final static String TAG_URLS = "SP_SERVER_URLS";// 存储服务器地址信息
	public final static String TAG_KANKAN_ACCESS = "KANKAN_ACCESS_INFO";
	public final static String TAG_INIT_LOGIN = "INIT_LOGIN_INFO";
	public final static String TAG_SINA_ACCESS = "SINA_ACCESS_INFO";

	// --------------------------------- 用户登录目录开始----------------------------
	
	/* 注销(即用户登录的data) */
	public static void cleanAccount(Context mContext) {
		// Both account files are cleared, so the fallback lookups below return null afterwards.
		SharedPreferences sPrefereces = mContext.getSharedPreferences(TAG_KANKAN_ACCESS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPrefereces.edit();
		editor.clear();
		editor.commit();
		editor = mContext.getSharedPreferences(TAG_SINA_ACCESS, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
	
	/* 看看登陆后的id 或是sina登录id */
	public static String getLocalUid(Context mContext) {
		String uid = mContext.getSharedPreferences(TAG_KANKAN_ACCESS, Context.MODE_PRIVATE).getString("UID", null);
		// The KANKAN UID wins, and only when it is absent is the Sina BAND_USER_ID used: UID "12"
		// with BAND_USER_ID "99" yields "12".
		if(uid==null){
			uid = mContext.getSharedPreferences(TAG_SINA_ACCESS, Context.MODE_PRIVATE).getString("BAND_USER_ID", null);
		}
		
		return uid;
	}
	
	/* 看看登陆后的帐号 */
	public static String getLocalLoginName(Context mContext) {
		String loginName = mContext.getSharedPreferences(TAG_KANKAN_ACCESS, Context.MODE_PRIVATE).getString("EMAIL", null);
		// Same fallback as getLocalUid, using the EMAIL key of the KANKAN file, else SINA_ACCOUNT.
		if(loginName==null){
			loginName = mContext.getSharedPreferences(TAG_SINA_ACCESS, Context.MODE_PRIVATE).getString("SINA_ACCOUNT", null);
		}
		
		return loginName;
	}
	
		
	/* 读取保存的看看账号，未登录时返回null */
	public static AccountBean getKanKanAccessBean(Context mContext) {
		SharedPreferences sPrefereces = mContext.getSharedPreferences(TAG_KANKAN_ACCESS, Context.MODE_PRIVATE);
		String uid = sPrefereces.getString("UID", null);
		String name = sPrefereces.getString("NAME", null);
		String email = sPrefereces.getString("EMAIL", null);
		String password = sPrefereces.getString("PASSWORD", null);
		AccountBean accountBean = null;
		// UID alone decides whether an account exists; the other fields may still be null inside
		// the returned bean.
		if (uid != null) {
			accountBean = new AccountBean();
			accountBean.setUid(uid);
			accountBean.setName(name);
			accountBean.setEmail(email);
			accountBean.setPassword(password);
		}
		return accountBean;
	}
	
	// 保存登录或是注册
	public static void saveKanKanAccessBean(Context mContext, AccountBean accountBean) {
		SharedPreferences sPrefereces = mContext.getSharedPreferences(TAG_KANKAN_ACCESS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPrefereces.edit();
		editor.putString("UID", accountBean.getUid());
		editor.putString("NAME", accountBean.getName());
		editor.putString("EMAIL", accountBean.getEmail());
		// Any stored password is deleted rather than saved, so a bean read back afterwards carries
		// a null password.
		editor.remove("PASSWORD");
		editor.commit();
	}

	// --------------------------------- 用户登录目录结束----------------------------
	
	public static SinaAccessBean getSinaAccessBean(Context mContext) {
		SharedPreferences sPrefereces = mContext.getSharedPreferences(TAG_SINA_ACCESS, Context.MODE_PRIVATE);
		String userId = sPrefereces.getString("USER_ID", null);
		String userKey = sPrefereces.getString("USER_KEY", null);
		String userSecret = sPrefereces.getString("USER_SECRET", null);
		String bandUserId = sPrefereces.getString("BAND_USER_ID", null);
		String sianAccount = sPrefereces.getString("SINA_ACCOUNT", null);
		SinaAccessBean sinaAccessBean = null;
		// USER_ID alone marks a stored Sina login; the key, secret, bound id and account may still
		// be null.
		if (userId != null) {
			sinaAccessBean = new SinaAccessBean();
			sinaAccessBean.setUserId(userId);
			sinaAccessBean.setUserKey(userKey);
			sinaAccessBean.setUserSecret(userSecret);
			sinaAccessBean.setBandUserId(bandUserId);
			sinaAccessBean.setSinaAccount(sianAccount);
		}
		return sinaAccessBean;
	}
	
	// 保存新浪微博的访问信息
	public static void saveSinaAccessBean(Context mContext, SinaAccessBean sinaAccessBean) {
		SharedPreferences sPrefereces = mContext.getSharedPreferences(TAG_SINA_ACCESS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPrefereces.edit();
		editor.putString("SINA_ACCOUNT", sinaAccessBean.getSinaAccount());
		// BAND_USER_ID and SINA_ACCOUNT are also the values that getLocalUid and getLocalLoginName
		// fall back to.
		editor.putString("BAND_USER_ID", sinaAccessBean.getBandUserId());
		
		editor.putString("USER_ID", sinaAccessBean.getUserId());
		editor.putString("USER_KEY", sinaAccessBean.getUserKey());
		editor.putString("USER_SECRET", sinaAccessBean.getUserSecret());
		
		editor.commit();
	}
	
	// 清除登陆的昵称
	public static void initLoginInfo(Context mContext) {
		SharedPreferences sPrefereces = mContext.getSharedPreferences(TAG_INIT_LOGIN, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPrefereces.edit();
		// Stores an empty string, so getInitLoginInfo returns "" after this and null only if this
		// never ran.
		editor.putString("nickName", "");
		editor.commit();
	}
	
	// 获得登陆的昵称	
	public static String getInitLoginInfo(Context mContext) {
		String nickName = mContext.getSharedPreferences(TAG_INIT_LOGIN, Context.MODE_PRIVATE).getString("nickName", null);
		return nickName;
	}

	// 初始化URL
	public static void refreshServerUrls(Context mContext) {
		SharedPreferences sPrefereces = mContext.getSharedPreferences(TAG_URLS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPrefereces.edit();
		// Both URLs are reset to empty strings; the getters return "" after this and null before
		// it ever ran.
		editor.putString("regeditUrl", "");
		editor.putString("loginUrl", "");
		editor.commit();
	}

	// 获得注册的api	
	public static String getRegeditUrl(Context mContext) {
		String regeditUrl = mContext.getSharedPreferences(TAG_URLS, Context.MODE_PRIVATE).getString("regeditUrl", null);
		return regeditUrl;
	}
	
	// 获得登陆的api	
	public static String getLoginUrl(Context mContext) {
		String loginUrl = mContext.getSharedPreferences(TAG_URLS, Context.MODE_PRIVATE).getString("loginUrl", null);
		return loginUrl;
	}
}
