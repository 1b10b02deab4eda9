/*
 * Stand-in for the QQ Connect SDK (com.tencent.tauth), which no registry serves; QQ sign-in is not
 * rebuilt. login asks the QQ app (package com.tencent.mobileqq) for a sign-in with request code
 * 11101 and starts nothing when QQ is not installed. The QQ app answers with a result Intent whose
 * extras "access_token" and "openid" onActivityResultData hands to the listener as a JSONObject.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";
	private static final int REQUEST_LOGIN = 11101;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * Returns 0 when the QQ app was asked, -1 when it is missing.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		try {
			activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			activity.startActivityForResult(new Intent().setPackage(QQ_PACKAGE)
					.putExtra("appid", appId).putExtra("scope", scope), REQUEST_LOGIN);
			return 0;
		} catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
			return -1;
		}
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		if (requestCode != REQUEST_LOGIN || listener == null) {
			return false;
		}
		if (resultCode != Activity.RESULT_OK) {
			listener.onCancel();
			return true;
		}
		String token = data == null ? null : data.getStringExtra("access_token");
		if (token == null) { // the QQ answer carries no access_token
			listener.onError(new UiError());
			return true;
		}
		try {
			JSONObject response = new JSONObject();
			response.put("access_token", token);
			response.put("openid", data.getStringExtra("openid"));
			listener.onComplete(response);
		} catch (JSONException e) {
			listener.onError(new UiError());
		}
		return true;
	}
}
