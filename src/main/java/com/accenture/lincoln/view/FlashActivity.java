/*
 * Splash screen: starts the push service, hands the analytics Config the application context, and
 * after a one-second Timer delay picks the next screen. On API 23 and above without
 * external-storage read permission it requests it and waits for onRequestPermissionsResult;
 * otherwise, or after a grant, it opens FirstLaunchActivity on first launch, PinCodeActivity for a
 * persistent login with a PIN, or MainActivity, passing along PUSH_EXTRA from the launching
 * intent, then finishes. If permission is denied, the splash stays on screen.
 */
package com.accenture.lincoln.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.accenture.lincoln.config.AppConfigData;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.accenture.lincoln.util.Constants;
import com.adobe.mobile.Config;
import com.baidu.android.pushservice.PushManager;
import com.lincoln.mlmchina.R;

import java.util.Timer;
import java.util.TimerTask;

public class FlashActivity extends Activity {
    /**
     * Static flag set when the delayed task runs, so other classes can read it.
     */
    public static boolean appRuning = false;
    /**
     * Cancelled in onDestroy, which drops the task if it has not run yet.
     */
    private Timer timer;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flash);

		// Registers with the push service using the configured key.
		PushManager.startWork(getApplicationContext(),
				0,
				AppConfigData.APP_ID_PUSH_KEY);

        Config.setContext(getApplicationContext());
        
        timer = new Timer();
        // run() executes on the Timer's own thread, not the main thread, one second after
        // onCreate.
        timer.schedule(new TimerTask() {
			@Override
			public void run() {
                appRuning = true;
                // Runtime permissions exist from API 23; below that, the grant from install time
                // is assumed and routing goes straight on.
                if (Build.VERSION.SDK_INT >= 23 && !hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestPermission(Constants.READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    if (AppData.isFirstLaunch()) {
                        Intent intent = new Intent(FlashActivity.this, FirstLaunchActivity.class);
                        startActivity(intent);
                    } else {
                        if(LoginModel.isLogin()){
                            if (LoginModel.getLoginData().isbPersistentLogin() &&
                                    LoginModel.getLoginData().getPinCode()!=null){
                                showPinCodeView();
                            } else {
                                Intent intent = new Intent(FlashActivity.this, MainActivity.class);
                                // getSerializableExtra returns null when the launch carried no
                                // extra, so MainActivity then receives a null PUSH_EXTRA.
                                intent.putExtra("PUSH_EXTRA", getIntent().getSerializableExtra("PUSH_EXTRA"));
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(FlashActivity.this, MainActivity.class);
                            intent.putExtra("PUSH_EXTRA", getIntent().getSerializableExtra("PUSH_EXTRA"));
                            startActivity(intent);
                        }
                    }
                    // Reached only on the routing branch; the permission branch keeps the splash
                    // alive for the callback.
                    finish();
                }
			}
		}, 1000);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case Constants.READ_EXTERNAL_STORAGE:
                readExtStorage(grantResults);
                break;
        }
    }

    public void readExtStorage(int[] grantResults) {
        // An empty grantResults, from an interrupted request, is handled like a denial: nothing
        // happens.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (AppData.isFirstLaunch()) {
                Intent intent = new Intent(this, FirstLaunchActivity.class);
                startActivity(intent);
            } else {
                if(LoginModel.isLogin()) {
                    if (LoginModel.getLoginData().isbPersistentLogin() &&
                            LoginModel.getLoginData().getPinCode()!=null) {
                        showPinCodeView();
                    } else {
                        Intent intent = new Intent(FlashActivity.this, MainActivity.class);
                        intent.putExtra("PUSH_EXTRA", getIntent().getSerializableExtra("PUSH_EXTRA"));
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(FlashActivity.this, MainActivity.class);
                    intent.putExtra("PUSH_EXTRA", getIntent().getSerializableExtra("PUSH_EXTRA"));
                    startActivity(intent);
                }
            }
            finish();
        }
    }

    /**
     * Same all-granted check as BaseActivity, since this class extends Activity directly; no
     * arguments gives true.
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

    public void requestPermission(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

	@Override
	protected void onStart() {
		super.onStart();
		initModels();
	}

    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

	private void initModels() {

	}

    private void showPinCodeView() {
        // Forwards PUSH_EXTRA to the PIN screen and finishes the splash.
        Intent intent = new Intent(FlashActivity.this, PinCodeActivity.class);
        intent.putExtra("PUSH_EXTRA",getIntent().getSerializableExtra("PUSH_EXTRA"));
        startActivity(intent);
        finish();
    }
    
}
