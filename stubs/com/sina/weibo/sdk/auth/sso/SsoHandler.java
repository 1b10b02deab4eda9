/*
 * Stand-in for the old Weibo SDK (v3 API), which no registry serves in this form; Weibo sign-in is
 * not rebuilt. authorize asks the Weibo app (package com.sina.weibo) for a sign-in; the Weibo app
 * answers with a result Intent whose extras (uid, access_token, expires_in) authorizeCallBack hands
 * to the listener. Without the Weibo app the listener gets a WeiboException.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	private static final String WEIBO_PACKAGE = "com.sina.weibo";
	private static final int REQUEST_SSO = 32100;

	private final Activity activity;
	private final AuthInfo authInfo;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
		this.authInfo = authInfo;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		try {
			activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
			activity.startActivityForResult(new Intent().setPackage(WEIBO_PACKAGE)
					.putExtra("appKey", authInfo.getAppKey())
					.putExtra("redirectUri", authInfo.getRedirectUrl())
					.putExtra("scope", authInfo.getScope()), REQUEST_SSO);
		} catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
			listener.onWeiboException(new WeiboException("Weibo app not installed"));
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_SSO || listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
			listener.onComplete(data.getExtras());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else {
			listener.onWeiboException(new WeiboException("no answer from the Weibo app"));
		}
	}
}
