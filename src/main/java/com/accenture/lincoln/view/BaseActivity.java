/*
 * Base screen for the app's activities: it locks portrait orientation, applies the stored language
 * at creation, wires the shared title bar's back and home buttons, and offers helpers for runtime
 * permissions, alert dialogs and a modal loading view. startLoading queues a delayed timeout
 * message on a lazily created Handler; unless endLoading clears it first, progressStatusCallback
 * flags the timeout, closes the loader and shows an error dialog. Key presses, touch-downs and
 * each resume stamp the shared last-active time in AppData, and onResume checks the gap since the
 * previous stamp to send a logged-in user to the PIN screen or log them out.
 */
package com.accenture.lincoln.view;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.accenture.lincoln.config.AppConfigData;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.ManagerContext;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.accenture.lincoln.util.Constants;
import com.accenture.lincoln.view.widget.LoadingView;
import com.adobe.mobile.Config;
import com.lincoln.mlmchina.R;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Current loading dialog, or null when none is showing; startLoading uses the null check to
	 * decide whether to build one.
	 */
	private LoadingView mProgressdialog;
	
	/**
	 * Message code for the loading timeout; only progressStatusCallback handles it.
	 */
	static final int DIALOG_TIMEOUT = 2105;
	
	/**
	 * Set true when the timeout fires and reset by each startLoading, so subclasses can tell a
	 * timed-out call from a finished one.
	 */
	protected boolean bTimeout = false;
	
	/**
	 * Created on the first startLoading, so endLoading must null-check it.
	 */
	private Handler handler;

    /**
     * Cached title bar text view, filled in onStart or on the first setTitle; stays null on
     * layouts without it.
     */
    TextView titleView;

	/**
	 * Because bTimeout is set before endLoading runs, endLoading takes its timeout branch and only
	 * closes the dialog; returning false for other codes lets the Handler fall through to its own
	 * handling.
	 */
	private final Handler.Callback progressStatusCallback = new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			boolean ret = true;
			if (msg.what == DIALOG_TIMEOUT) {
				bTimeout = true;
				endLoading();
				showErrorDialog(R.string.global_errorMessages_serviceAjaxErrorTitle);
			} else {
				ret =false;
			}
			return ret;
		}
	};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Runs before subclasses call setContentView, so their layouts load in the stored
        // language; the stored value must be non-null, since switchLanguage calls equals on it.
        switchLanguage(AppData.getLanguage());
    }

    /**
     * Stops at the first permission not granted; true only if all pass, and true when called with
     * no arguments. Example: (CAMERA, LOCATION) with LOCATION denied gives false.
     */
    public boolean hasPermission(String... permissions) {
        boolean result = false;
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                return result;
            }
        }
        result = true;
        return result;
    }

    /**
     * The answer arrives later in onRequestPermissionsResult under the same requestCode.
     */
    public void requestPermission(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Unlisted request codes are ignored.
        switch (requestCode) {
            case Constants.CAMERA_CODE:
                grantCamera(grantResults);
                break;
            case Constants.LOCATION_CODE:
                grantLocation(grantResults);
                break;
            case Constants.READ_PHONE_STATE:
                readPhoneState(grantResults);
                break;
            case Constants.CALL_PHONE:
                callPhone(grantResults);
                break;
            case Constants.READ_EXTERNAL_STORAGE:
                readExtStorage(grantResults);
                break;
        }
    }

    /**
     * This and the next four hooks do nothing here; a subclass overrides the one matching its
     * request code to act on grantResults.
     */
    public void readExtStorage(int[] grantResults) {

    }

    public void callPhone(int[] grantResults) {

    }

    public void readPhoneState(int[] grantResults) {

    }

    public void grantLocation(int[] grantResults) {

    }

    public void grantCamera(int[] grantResults) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Looked up in onStart, after the subclass's onCreate has set the layout; listeners are
        // attached only to buttons the layout has.
        ImageButton btn = (ImageButton) findViewById(R.id.title_bar_back);
        if (btn != null) btn.setOnClickListener(this);
        btn = (ImageButton) findViewById(R.id.title_bar_home);
        if (btn != null) btn.setOnClickListener(this);
        if (findViewById(R.id.title_bar_text) != null) {
            titleView = (TextView) findViewById(R.id.title_bar_text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            // FLAG_ACTIVITY_CLEAR_TOP finishes everything above an existing MainActivity in the
            // task instead of stacking a new one.
            case R.id.title_bar_home:
                finish();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
        }
    }

    protected void setViewTitle(int strId) {
        setTitle(strId);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the title bar view rather than the window title, looking it up lazily
        // because setTitle may run before onStart; no-op when the layout lacks the view.
        if (titleView == null) titleView = (TextView)findViewById(R.id.title_bar_text);
        if (titleView != null) titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        if (titleView == null) titleView = (TextView)findViewById(R.id.title_bar_text);
        if (titleView != null) titleView.setText(titleId);
    }

	protected void startLoading() {
		// Passes 0 as the string id, so LoadingView gets no custom text id.
		startLoading(0);
	}

	/**
	 * Every call replaces the queued timeout message, but a dialog is built only when none is
	 * showing. A second call therefore keeps the first dialog and ignores stringID.
	 */
	protected void startLoading(int stringID) {
		if (handler == null) {
			handler = new Handler(progressStatusCallback);
		}
		// Removing before sending keeps exactly one pending timeout that counts from the latest
		// call; with a 20 s timeout, calls at 0 s and 5 s fire once, at 25 s.
		handler.removeMessages(DIALOG_TIMEOUT);
		handler.sendMessageDelayed(handler.obtainMessage(DIALOG_TIMEOUT),
				AppConfigData.getServiceCallTimeoutMS());
		bTimeout = false;
		if (mProgressdialog == null) {
			mProgressdialog = new LoadingView(this, stringID);
			// Neither back nor an outside touch closes it; only endLoading or the timeout does.
			mProgressdialog.setCancelable(false);
			mProgressdialog.setCanceledOnTouchOutside(false);
			mProgressdialog.show();
		}
	}

	/**
	 * On normal completion, clears every pending message and callback on the handler, timeout
	 * included; then closes the dialog and nulls the field so the next startLoading builds a fresh
	 * one. Callable when nothing is loading.
	 */
	protected void endLoading() {
		if (!bTimeout) {
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
		} else {
			bTimeout = true;
		}
		if(mProgressdialog != null) {
			mProgressdialog.cancel();
			mProgressdialog = null;
		}
	}

    /**
     * Shows msg as the message body with an OK button that just dismisses.
     */
    public void showErrorDialog(int msg) {
		showMessage(msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	public void showErrorDialog(int title, int msg) {
		showMessage(title, msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Unlike the other overloads, pressing the button finishes the activity.
	 */
	public void showErrorDialog(int title, int msg, int buttonText) {
		showMessage(title, msg, buttonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}

    /**
     * All String and int overloads funnel into the four-argument version; a null buttonText there
     * yields the localized OK label.
     */
    public void showMessage(String text) {
        showMessage(null,text, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void showMessage(int msg) {
        // getString runs outside the try block below, so an unknown resource id throws to the
        // caller.
        showMessage(null,getResources().getString(msg), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void showMessage(String text, DialogInterface.OnClickListener listener) {
        showMessage(null,text, null, listener);

    }

    public void showMessage(int msg, DialogInterface.OnClickListener listener) {
        showMessage(null,getResources().getString(msg), null, listener);
    }

    public void showMessage(int title, int msg, DialogInterface.OnClickListener listener) {
        showMessage(getResources().getString(title),getResources().getString(msg), null, listener);
    }

    public void showMessage(int title, int msg, int buttonText, DialogInterface.OnClickListener listener) {
        showMessage(getResources().getString(title),
                getResources().getString(msg),
                getResources().getString(buttonText), listener);
    }

    public void showMessage(String title, String text, String buttonText, DialogInterface.OnClickListener listener) {
        try {
            // Any exception while building or showing is printed and swallowed, so the caller
            // continues with no dialog.
            AlertDialog.Builder dlgInfo = constructDialog(text);
            dlgInfo.setPositiveButton(buttonText == null ?
                            getResources().getString(R.string.global_labels_ok) : buttonText,
                            listener)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds on context.getActivity() instead of this; a null or empty title becomes a fixed
     * default, and OK reports back through context.callBack with DIALOGOKBUTTONCLICKCALLBACK and
     * zero arguments.
     */
    public void showMessage(String title, String msg, final ManagerContext context) {
        String dlgTitle = (title == null || title.length() == 0) ? "MyLincoln Mobile" : title;
        new AlertDialog.Builder(context.getActivity())
                .setTitle(dlgTitle)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        context.callBack(ManagerContext.DIALOGOKBUTTONCLICKCALLBACK, 0, 0);
                    }
                })
                .show();
    }

    /**
     * Both short overloads show no custom title, a dismissing Cancel button, and stay cancelable.
     */
    public void showConfirmDialog(int msg, String pbuttonText, DialogInterface.OnClickListener plistener) {
        showConfirmDialog(null, getResources().getString(msg), pbuttonText, plistener, null, null, true);
    }

    public void showConfirmDialog(String msg, String pbuttonText, DialogInterface.OnClickListener plistener) {
        showConfirmDialog(null, msg, pbuttonText, plistener, null, null, true);
    }

    public void showConfirmDialog(String title, String msg, String pbuttonText, DialogInterface.OnClickListener plistener
            , String nbuttonText, DialogInterface.OnClickListener nlistener, boolean bCanceled) {
        AlertDialog.Builder dlgInfo = constructDialog(msg);
        dlgInfo.setCancelable(bCanceled);
        // The positive button is added only when plistener is non-null.
        if (plistener != null) {
            dlgInfo.setPositiveButton(pbuttonText== null ?
                    getResources().getString(R.string.global_labels_ok) : pbuttonText, plistener);
        }
        // A negative button is always added: with no nbuttonText it gets the Cancel label and,
        // unless nlistener is given, a dismissing listener; with nbuttonText given, nlistener is
        // used as is, even null. Example: ("Delete", l, null, null) gives Delete plus Cancel.
        if(nbuttonText == null) {
            nbuttonText = getResources().getString(R.string.global_labels_cancel);
            nlistener = (nlistener == null) ? new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                } : nlistener;
        }
        dlgInfo.setNegativeButton(nbuttonText,nlistener);
        dlgInfo.show();
    }

	protected AlertDialog.Builder constructDialog(int strId) {
		return constructDialog(getString(strId));
	}

	/**
	 * Base builder with a fixed title and the given message; callers add buttons and call show.
	 */
	protected AlertDialog.Builder constructDialog(String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("MyLincoln Mobile");
		builder.setMessage(content);
		return builder;
	}

    protected void switchLanguage(String language) {
        Resources resources = getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        // Only exactly "en" selects English; anything else, such as "zh-CN", selects simplified
        // Chinese. The shared Resources configuration is changed in place and the choice is saved
        // to AppData.
        if (language.equals("en")) {
            config.locale = Locale.ENGLISH;
        } else {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        }
        resources.updateConfiguration(config, dm);
        AppData.setLanguage(language);
    }

    protected void restartActivity(){
        // Reuses the launching intent, so the restarted screen gets the same extras and inflates
        // under the current configuration.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key press counts as activity for the idle check in onResume.
        AppData.setActiveDate(new Date());
        return super.onKeyDown(keyCode, event);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN stamps the time, so one gesture counts once.
        if (ev.getAction() == ev.ACTION_DOWN)
            AppData.setActiveDate(new Date());

        return super.dispatchTouchEvent(ev);
    }

    public boolean isAppOnForeground() {
        return isAppOnForeground(this);
    }

    /**
     * True only if a running process named exactly as the package has IMPORTANCE_FOREGROUND; a
     * null process list gives false.
     */
    public static boolean isAppOnForeground(Context context) {
        //返回桌面的时候 判断是否在前台
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes analytics lifecycle collection, paired with the pause in onPause.
        Config.collectLifecycleData(this);
        Date date = new Date();
        long activeTick = 10 * 60 * 1000;//10分钟
        // Read the previous stamp before overwriting it; AppData.getActiveDate must be non-null
        // here.
        long active = AppData.getActiveDate().getTime();
        AppData.setActiveDate(date);
        // 10 × 60 × 1000 = 600000 ms; a previous stamp at 1000000 ms and now at 1600000 ms gives
        // exactly 600000, which triggers. Users who are not logged in are left alone.
        if (date.getTime() - active >= activeTick) {
            if(LoginModel.isLogin()) {
                // With a persistent login and a PIN, the PIN screen is brought forward, reusing an
                // instance already on top (SINGLE_TOP); otherwise the session is ended.
                if (LoginModel.getLoginData().isbPersistentLogin() &&
                        LoginModel.getLoginData().getPinCode() != null) {
                    Intent intent = new Intent(this, PinCodeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else logoutForTimeOut();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (!isAppOnForeground()) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void logoutForTimeOut(){
        // Clears the session first; CLEAR_TOP then finishes this and any activity above
        // MainActivity when MainActivity is already in the task.
        LoginModel.doLogout();
        Intent backIntent = new Intent(this, MainActivity.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(backIntent);
    }
}
