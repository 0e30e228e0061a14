/*
 * A single-field holder for the nickname that InitActivity fills and passes to JsonAPI to be
 * saved.
 */
package com.telberio.videoplus.ipai.bean;

public class NickNameBean {
	private String nickName;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
