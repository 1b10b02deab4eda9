/*
 * Handles a broadcast that carries the boolean extra "refreshToken" for a logged-in user. Without
 * persistent login it shows a system-level login-expired dialog, whose OK button logs out and
 * reopens MainActivity. With persistent login it asks an AvdModel to refresh the token. The
 * AvdModel and its HttpWork callback are created on first use and kept in this receiver instance,
 * and the callback reads those same fields to show the dialog or retry the refresh.
 */
package com.accenture.lincoln.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.AvdModel;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.model.manager.HttpHandler;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.util.Util;
import com.lincoln.mlmchina.R;

import java.net.HttpURLConnection;

/**
 * Refreshes the login token when the refresh alarm fires.
 */
public class RefreshTokenReceiver extends BroadcastReceiver {

  /**
   * Built once per receiver instance around the callback below, which calls it again to retry a
   * failed refresh.
   */
  private AvdModel avdModel;
  private Context context;
  private HttpHandler.HttpWork refreshTokenCallBack;

  @Override
  public void onReceive(final Context context, Intent intent) {
    // Kept in a field so the dialog and the response callback can still reach it after this method
    // returns.
    this.context = context;
    // Broadcasts with no action, or without the extra set to true, are ignored, as are all
    // broadcasts while nobody is logged in.
    if (intent.getAction() == null) {
      return;
    }
    if (!intent.getBooleanExtra("refreshToken", false)) {
      return;
    }
    if (!LoginModel.isLogin()) {
      return;
    }
    if (!AppData.getInstance().getData().getLoginData().isbPersistentLogin()) {
      showErrorMessage();
    } else {
      if (refreshTokenCallBack == null) {
        refreshTokenCallBack = getCallback(context);
      }
      if (avdModel == null) {
        avdModel = new AvdModel(refreshTokenCallBack,
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
      }
      avdModel.refreshToken();
    }
  }

  /**
   * Show error message.
   */
  private void showErrorMessage() {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle("MyLincoln Mobile");
    builder.setMessage(R.string.login_expired_message);
    builder.setCancelable(false);
    builder.setPositiveButton(R.string.global_labels_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        LoginModel.doLogout();
        final Intent intent = new Intent(RefreshTokenReceiver.this.context, MainActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and drops the activities above
        // it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        RefreshTokenReceiver.this.context.getApplicationContext().startActivity(intent);
      }
    });
    AlertDialog dialog = builder.create();
    // A receiver context has no activity window, so the dialog is given the system-alert window
    // type before it is shown.
    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    dialog.show();
  }


  /**
   * Get callback.
   *
   * @param context Context.
   * @return HttpHandler.HttpWork
   */
  private HttpHandler.HttpWork getCallback(final Context context) {
    HttpHandler.HttpWork callback = new HttpHandler.HttpWork() {

      @Override
      public Handler getHttpHandler() {
        return null;
      }

      @Override
      public ConnectivityManager getConManager() {
        return null;
      }

      @Override
      public boolean dealResult(Message msg) {
        BaseResponse baseResponse = ResponseHelper.getBaseResponse(msg);
        // Responses are told apart by method name: a failed plain refresh shows the expiry dialog,
        // and a failed token-based refresh is retried only while persistent login is still set.
        if ("refreshLhToken".equals(baseResponse.getMethodName())) {
          if (baseResponse.getReturnCode() != HttpURLConnection.HTTP_OK) {
            showErrorMessage();
            return true;
          }
        } else if ("refreshLhTokenWithToken".equals(baseResponse.getMethodName())) {
          if (baseResponse.getReturnCode() != HttpURLConnection.HTTP_OK) {
            if (AppData.getInstance().getData().getLoginData().isbPersistentLogin()) {
              avdModel.refreshToken();
            }
            return true;
          }
        } else if ("refreshSDKToken".equals(baseResponse.getMethodName())) {
          if (baseResponse.getReturnCode() == HttpURLConnection.HTTP_OK) {
            // A successful SDK login re-arms the refresh alarm; a failed one only shows a toast.
            Util.startRefreshTokenAlarm();
          } else {
            AppData.getInstance().toast("login to sdn failed! ");
          }
        }
        // True is returned only from the two failure branches above; successes and unknown method
        // names return false.
        return false;
      }
    };
    return callback;
  }
}
