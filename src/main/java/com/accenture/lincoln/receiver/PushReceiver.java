package com.accenture.lincoln.receiver;

import android.content.Context;
import android.content.Intent;

import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.PushModel;
import com.accenture.lincoln.model.bean.request.RegisterDeviceRequestBean;
import com.accenture.lincoln.view.FlashActivity;
import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * Receives the push service's callbacks. A successful bind registers the device through PushModel
 * (sent at once when logged in, else after the next login). A pass-through message is stored as
 * "PUSH_MESSAGE" for MainActivity's next start; a tapped notification starts the app with its
 * payload as "PUSH_EXTRA".
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String userId, String channelId) {
		if (errorCode == 0) {
			PushModel.getInstence().registerDevice(new RegisterDeviceRequestBean(userId, channelId, LoginModel.getAuthToken()));
		}
	}

	@Override
	public void onMessage(Context context, String message) {
		if (message != null) {
			new PersistentStore(context).saveToPersistence("PUSH_MESSAGE", message);
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContent) {
		Intent intent = new Intent(context, FlashActivity.class);
		intent.putExtra(PushModel.PUSH_EXTRA, PushModel.pareseMessage(customContent));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
