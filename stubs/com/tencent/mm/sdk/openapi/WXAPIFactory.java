/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves; WeChat sign-in is
 * not rebuilt. The handle answers a sign-in request as the WeChat app would: it hands an auth code
 * to the calling app's <package>.wxapi.WXEntryActivity, in the Intent extras "code" and "state".
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXAPI(context);
	}

	private static class WXAPI implements IWXAPI {
		private final Context context;
		private String registeredAppId;

		WXAPI(Context context) {
			this.context = context;
		}

		public boolean registerApp(String appId) {
			registeredAppId = appId;
			return isWXAppInstalled();
		}

		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		public boolean sendReq(BaseReq req) {
			if (!(req instanceof SendAuth.Req) || registeredAppId == null || !isWXAppInstalled()) {
				return false;
			}
			String entry = context.getPackageName() + ".wxapi.WXEntryActivity";
			try {
				Class.forName(entry);
			} catch (ClassNotFoundException e) {
				return false;
			}
			Intent intent = new Intent().setClassName(context, entry)
					.putExtra("code", UUID.randomUUID().toString().replace("-", ""))
					.putExtra("state", ((SendAuth.Req) req).state);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}
	}
}
