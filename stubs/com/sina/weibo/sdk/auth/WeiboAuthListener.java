/*
 * Stand-in for the old Weibo SDK (v3 API), which no registry serves in this form: the listener that
 * SsoHandler.authorizeCallBack answers.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
