/*
 * A mutable holder pairing a local user id with Sina account details and a key and secret. Every
 * field is a string that starts null and is stored exactly as set.
 */
package com.telberio.videoplus.ipai.bean;

public class SinaAccessBean {
	private String userId;
	private String userKey;
	private String userSecret;
	private String bandUserId;
	private String sinaAccount;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getUserSecret() {
		return userSecret;
	}

	public void setUserSecret(String userSecret) {
		this.userSecret = userSecret;
	}

	public String getBandUserId() {
		return bandUserId;
	}

	public void setBandUserId(String bandUserId) {
		this.bandUserId = bandUserId;
	}

	public String getSinaAccount() {
		return sinaAccount;
	}

	public void setSinaAccount(String sinaAccount) {
		this.sinaAccount = sinaAccount;
	}
}
