package com.accenture.lincoln.mylincolnmobilecn;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.text.TextUtils;

import com.accenture.lincoln.view.LocatorActivity;

import java.util.List;

/**
 * Started service that turns a meter-minder message into a notification. It also broadcasts the
 * message when LocatorActivity is on top.
 */
public class MyIntentService extends Service {

    public static final String MINDER_SERVICE = "MINDER_SERVICE";
    public static final String MINDER_SERVICE_ID = "MINDER_SERVICE_ID";
    public static final String MINDER_SERVICE_VIN = "MINDER_SERVICE_VIN";
    public MyIntentService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no message, so nothing is shown.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        //推送消息
        int textID = intent.getIntExtra(MINDER_SERVICE, 0);
        String minder_vin = intent.getStringExtra(MINDER_SERVICE_VIN);

        // A textID of 0 means the extra is missing, so nothing is shown.
        if (textID != 0) {
            //获取用户是否在页面上
            String name = getRunningActivityName();
            if (!TextUtils.isEmpty(name) && name.equals(LocatorActivity.class.getName())) {
                Intent it = new Intent(getPackageName() + ".service.broadcast");
                it.putExtra("SHOW_MESSAGE", textID);
                it.putExtra("SHOW_MESSAGE_VIN", minder_vin);
                sendBroadcast(it);// 发送广播
            }
            // Fills __vehicle__ with the VIN when one was given.
            String text = minder_vin == null ? getString(textID) : getString(textID).replace("__vehicle__", minder_vin);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            //设置通知点击时的行为
            Intent[] intents = new Intent[]{Intent.makeRestartActivityTask(new ComponentName(this, MainActivity.class)), new Intent(this, LocatorActivity.class)};
            intents[1].putExtra("SHOW_MESSAGE", textID);
            intents[1].putExtra("SHOW_MESSAGE_VIN", minder_vin);
            // The notification ID is the request code, so each notification keeps its own message;
            // a newer message replaces the extras only of a notification with the same ID.
            PendingIntent pendingIntent = PendingIntent.getActivities(this, intent.getIntExtra(MINDER_SERVICE_ID, 0), intents, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification.Builder(getApplicationContext())
                    .setContentTitle(getString(R.string.global_labels_meterMinder))
                    .setContentText(text)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icon))
                    .setSmallIcon(R.drawable.icon)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            // The ID defaults to 0. A repeated ID replaces the earlier notification.
            manager.notify(intent.getIntExtra(MINDER_SERVICE_ID, 0), notification);
        }
        // The message is posted, so the service stops and is not restarted.
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * 获取当前栈顶Activity
     *
     * @return {顶部Activity名字}
     */
    private String getRunningActivityName() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the top activity of the most recent task. Newer platforms list only this
        // app's own tasks, so the list is empty when the app has none, and then no name is given.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getClassName();
    }
}
