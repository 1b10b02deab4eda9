/*
 * Stand-in for the Baidu push SDK, which no registry serves: the push service is not rebuilt.
 * startWork only records that push work was started, and for which API key.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	static Context context;
	static int loginType;
	static String apiKey;

	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.context = context.getApplicationContext();
		PushManager.loginType = loginType;
		PushManager.apiKey = apiKey;
	}
}
