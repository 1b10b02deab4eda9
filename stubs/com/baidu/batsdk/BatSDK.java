/*
 * Stand-in for the Baidu crash-report SDK, which no registry serves: nothing is reported.
 * init only records the app key.
 */
package com.baidu.batsdk;

import android.content.Context;

public class BatSDK {

	static String appKey;

	public static void init(Context context, String appKey) {
		BatSDK.appKey = appKey;
	}
}
