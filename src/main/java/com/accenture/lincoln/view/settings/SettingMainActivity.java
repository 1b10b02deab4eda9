package com.accenture.lincoln.view.settings;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.MessageCenterModel;
import com.accenture.lincoln.model.manager.HttpHandler;
import com.accenture.lincoln.mylincolnmobilecn.ManageVehicleActivity;
import com.accenture.lincoln.util.ADBMobileTools;
import com.accenture.lincoln.util.Util;
import com.accenture.lincoln.view.BaseActivity;
import com.accenture.lincoln.view.widget.ImgTextView;
import com.lincoln.mlmchina.R;

import java.lang.ref.WeakReference;

/**
 * Settings hub. When logged out only About stays visible. When logged in, the unread-message badge
 * is refreshed on every resume and again once the server message update reports back.
 */
public class SettingMainActivity extends BaseActivity implements View.OnClickListener {
    private ImgTextView about;
    private ImgTextView profile;
    private ImgTextView vehicle;
    private TextView messageCenterText;
    private static final int SYNCUPDATEMESSAGECALLBACK = 1;
    private Handler handler;
    private UpdateUnreadMessageCallback callback;
    private MessageCenterModel messageModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_main);
        about = (ImgTextView)findViewById(R.id.about);
        profile = (ImgTextView)findViewById(R.id.manageProfile);
        vehicle = (ImgTextView)findViewById(R.id.manageVehicles);
        messageCenterText = (TextView)findViewById(R.id.settings_meun_message);
        if(!LoginModel.isLogin()){
            hideSettingMenu();
        }else{
            messageModel = new MessageCenterModel();
            messageModel.updateMessage();
        }

        initView();
        // Created before onResume builds the callback that posts to it, because onCreate always
        // runs before onResume. Created on the main thread, so it handles messages on the main
        // looper.
        handler = new MyHandler(this);
    }


    public void initView(){
        about.setOnClickListener(this);
        profile.setOnClickListener(this);
        vehicle.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the locally counted unread number at once. The callback updates it again after the
        // server sync finishes.
        updateUnreadMessageCount();
        if(LoginModel.isLogin()){
            callback = new UpdateUnreadMessageCallback();
            messageModel = new MessageCenterModel(callback);
            messageModel.updateMessage();
        }
    }

    private void updateUnreadMessageCount(){
        int newMessage = MessageCenterModel.countUnReadMessage();
        Util.setBadgeCount(this,newMessage);
        // The badge is shown even when the count is 0, and then reads "0".
        findViewById(R.id.settings_new_message).setVisibility(View.VISIBLE);

        TextView new_message_number = (TextView)findViewById(R.id.settings_message_number);
        new_message_number.setText(""+newMessage);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.messageCenter:
            ADBMobileTools.trackAction("Message Center", "Settings_View");
            startActivity(new Intent(this, MessageCenterActivity.class));
            break;
        case R.id.manageProfile:
            ADBMobileTools.trackAction("Profile", "Settings_View");
            startActivity(new Intent(this, SettingsProfileActivity.class));
            break;
        case R.id.manageVehicles:
            ADBMobileTools.trackAction("Vehicles", "Settings_View");
            startActivity(new Intent(this, ManageVehicleActivity.class));
            break;
        case R.id.about:
            ADBMobileTools.trackAction("About", "Settings_View");
            startActivity(new Intent(this, AboutActivity.class));
            break;
        default:
            break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setViewTitle(R.string.settings_labels_settingsTitle);
        bindData();
    }

    private void hideSettingMenu(){
    	findViewById(R.id.manageProfile).setVisibility(View.GONE);
    	findViewById(R.id.manageVehicles).setVisibility(View.GONE);
    	findViewById(R.id.messageCenter).setVisibility(View.GONE);
    }

    private void bindData() {
        messageCenterText.setText(getString(R.string.settings_labels_messageCenterTitle));
        profile.setTitle(getString(R.string.settings_labels_manageMyProfileTitle));
        vehicle.setTitle(getString(R.string.settings_labels_manageMyVehiclesTitle));
        about.setTitle(getString(R.string.settings_labels_about));
    }

    /**
     * Only dealResult is used. It hands off to the handler so the badge is redrawn on the main
     * thread, not on whatever thread delivers the result.
     */
    class UpdateUnreadMessageCallback implements HttpHandler.HttpWork {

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
            handler.sendEmptyMessage(SYNCUPDATEMESSAGECALLBACK);
            return false;
        }
    }


    /**
     * Static and holding only a weak reference, so a queued message cannot keep a finished
     * activity alive. Messages arriving after the activity is collected are dropped.
     */
    static final class MyHandler extends Handler {
        private final WeakReference<SettingMainActivity> mActivity;

        MyHandler(SettingMainActivity activity) {
            mActivity = new WeakReference<SettingMainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingMainActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                case SYNCUPDATEMESSAGECALLBACK:
                    activity.updateUnreadMessageCount();
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        }
    }
}
