/*
 * Stand-in for the Baidu crash-report SDK, which no registry serves: nothing is reported.
 */
package com.baidu.batsdk;

import android.content.Context;

public class BatSDK {

	public static void init(Context context, String appKey) {
	}
}
