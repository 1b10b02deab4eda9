/*
 * Stand-in for the Baidu push SDK, which no registry serves: the push service is not rebuilt.
 * startWork binds as the service would: it gives this app on this device a user id and a channel
 * id and sends them to the app's PushMessageReceiver. deliverMessage and deliverNotification do
 * what the push cloud does once bound: a pass-through message goes to the receiver, a notification
 * goes to the status bar and a tap on it goes to the receiver.
 */
package com.baidu.android.pushservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

public class PushManager {

	static Context context;
	private static String userId;
	private static String channelId;
	private static int notificationId;

	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.context = context.getApplicationContext();
		if (channelId == null) {
			userId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
			channelId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
		}
		send(new Intent(PushMessageReceiver.ACTION_BIND).putExtra("errorCode", TextUtils.isEmpty(apiKey) ? 1 : 0)
				.putExtra("userId", userId).putExtra("channelId", channelId));
	}

	/** The push cloud's part: a pass-through message to the bound app. */
	public static void deliverMessage(String message) {
		send(new Intent(PushMessageReceiver.ACTION_MESSAGE).putExtra("message", message));
	}

	/** The push cloud's part: a notification in the status bar; a tap on it reaches the receiver. */
	public static void deliverNotification(String title, String description, String customContent) {
		if (context == null) {
			return;
		}
		Intent click = new Intent(PushMessageReceiver.ACTION_CLICK).setPackage(context.getPackageName())
				.putExtra("title", title).putExtra("description", description).putExtra("customContent", customContent);
		int id = ++notificationId;
		PendingIntent tap = PendingIntent.getBroadcast(context, id, click,
				PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "push");
		} else {
			builder = new Notification.Builder(context);
		}
		nm.notify(id, builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(title)
				.setContentText(description).setContentIntent(tap).setAutoCancel(true).build());
	}

	private static void send(Intent intent) {
		if (context != null) {
			context.sendBroadcast(intent.setPackage(context.getPackageName()));
		}
	}
}
