/*
 * A mutable holder for one account's uid, display name, email and password, with getters and
 * setters only. Every field starts null, and nothing here checks format or emptiness.
 */
package com.telberio.videoplus.ipai.bean;

public class AccountBean {
	private String uid;
	private String name;
	private String email;
	private String password;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
