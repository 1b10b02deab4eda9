/*
 * Stand-in for the Baidu push SDK, which no registry serves: the base of the app's push receiver.
 * The PushManager stand-in sends it the bind result, pass-through messages and notification taps
 * as broadcasts to the app's package; each reaches its callback here.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	/** errorCode 0 means bound; userId and channelId then identify this app on this device. */
	public abstract void onBind(Context context, int errorCode, String userId, String channelId);

	public abstract void onMessage(Context context, String message);

	public abstract void onNotificationClicked(Context context, String title, String description, String customContent);

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_BIND.equals(action)) {
			onBind(context, intent.getIntExtra("errorCode", -1), intent.getStringExtra("userId"), intent.getStringExtra("channelId"));
		} else if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra("message"));
		} else if (ACTION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
					intent.getStringExtra("customContent"));
		}
	}
}
