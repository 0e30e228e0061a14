/*
 * A checked exception that carries only a message, thrown by the HTTP helpers on I/O failure or a
 * non-200 status.
 */
package com.telberio.videoplus.ipai.api;

/**
 * 访问服务器失败（网络错误或非200的应答）
 */
public class WSError extends Exception {
	private static final long serialVersionUID = 1L;

	public WSError(String message) {
		super(message);
	}
}
