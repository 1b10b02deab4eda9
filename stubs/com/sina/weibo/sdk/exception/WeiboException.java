/*
 * Stand-in for the old Weibo SDK (v3 API), which no registry serves in this form: a failed Weibo
 * sign-in.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
