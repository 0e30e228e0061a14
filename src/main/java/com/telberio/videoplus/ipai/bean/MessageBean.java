/*
 * A mutable record for one pushed message shown in the message box, with read and reply flags kept
 * as strings.
 */
package com.telberio.videoplus.ipai.bean;

public class MessageBean {
	/**
	 * UNREAD and UNREPLAY share the value "0". Because the flags are strings, compare getIsRead
	 * and getIsReplay against them with equals, not ==.
	 */
	public static final String UNREAD = "0";
	public static final String UNREPLAY = "0";

	private String id;
	private String title;
	private String describe;
	/**
	 * The date is kept as preformatted text, and nothing here parses it.
	 */
	private String createDateStr;
	private String isRead;
	private String isReplay;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getCreateDateStr() {
		return createDateStr;
	}

	public void setCreateDateStr(String createDateStr) {
		this.createDateStr = createDateStr;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getIsReplay() {
		return isReplay;
	}

	public void setIsReplay(String isReplay) {
		this.isReplay = isReplay;
	}
}
