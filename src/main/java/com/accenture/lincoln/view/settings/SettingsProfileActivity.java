package com.accenture.lincoln.view.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.AvdModel;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.UserProfile;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.accenture.lincoln.util.ADBMobileTools;
import com.accenture.lincoln.view.BaseActivity;
import com.accenture.lincoln.view.LoginActivity;
import com.accenture.lincoln.view.widget.ImgTextView;
import com.lincoln.mlmchina.R;

public class SettingsProfileActivity extends BaseActivity implements View.OnClickListener {
    private View profileDisplayUserId;
    private TextView profileDisplayUserIdTitle;
    private TextView profileDisplayUserIdContent;
    private ImgTextView yourDisplayName;
    private ImgTextView changePassword;
    private ImgTextView localization;
    private ImgTextView logout;
    private Activity self;
    private boolean blockLogoutOneSec = false;// ignores clicks shortly after the screen returns

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_profile);

        self = this;
        profileDisplayUserId = findViewById(R.id.profileDisplayUserId);
        yourDisplayName = (ImgTextView) findViewById(R.id.yourDisplayName);
        changePassword = (ImgTextView) findViewById(R.id.changePassword);
        localization = (ImgTextView) findViewById(R.id.localization);
        profileDisplayUserIdTitle = (TextView) findViewById(R.id.profileDisplayUserIdTitle);
        profileDisplayUserIdContent = (TextView) findViewById(R.id.profileDisplayUserIdContent);
        logout = (ImgTextView) findViewById(R.id.logout);

        profileDisplayUserId.setOnClickListener(this);
        yourDisplayName.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        localization.setOnClickListener(this);
        logout.setOnClickListener(this);
        // Only login type 0 shows the user id and the change-password entry. Every other type
        // hides both.
        if(LoginModel.getLoginData().getLoginType()!=LoginActivity.LOGIN_TYPE_NORMAL){
            profileDisplayUserId.setVisibility(View.GONE);
            changePassword.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set in onPause, so it is only true when coming back to this screen, and
        // clicks stay ignored for 600 ms. On the first start it is false and clicks work at once.
        if (blockLogoutOneSec) {
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    blockLogoutOneSec = false;

                }
            }, 600);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        blockLogoutOneSec = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        setViewTitle(R.string.settings_labels_manageProfileTitle);
        bindData();
    }

    private void bindData() {
        UserProfile profile = AvdModel.getUserProfile();

        profileDisplayUserIdTitle.setText(getString(R.string.settings_labels_yourEmail));
        profileDisplayUserIdContent.setText(profile.getUserId());

        changePassword.setTitle(getString(R.string.settings_labels_changePassword));
        logout.setTitle(getString(R.string.global_labels_logout));

        yourDisplayName.setTitle(getString(R.string.settings_labels_yourDisplayName));
        localization.setTitle(getString(R.string.settings_labels_localization));

        // Name order follows the language: "zh-cn" gives "Last First", anything else gives "First
        // Last".
        if (AppData.getLang().equals("zh-cn")) {
            yourDisplayName.setSubTitle(profile.getLastName() + " " + profile.getFirstName());
        } else {
            yourDisplayName.setSubTitle(profile.getFirstName() + " " + profile.getLastName());
        }

        // The summary is "<language>,<unit>". Any language other than "en" shows the Chinese
        // label, and any unit other than "km" shows miles.
        String localizationSummary = getString(R.string.firstLaunch_labels_language_en_us);
        if (!AppData.getLanguage().equals("en")) {
            localizationSummary = getString(R.string.firstLaunch_labels_language_zh_cn);
        }

        localizationSummary += ",";
        if (AppData.getUnit().equals("km")) {
            localizationSummary += getString(R.string.firstLaunch_labels_unit_km);
        } else {
            localizationSummary += getString(R.string.firstLaunch_labels_unit_mi);
        }

        localization.setSubTitle(localizationSummary);
    }

    @Override
    public void onClick(View v) {
        // The flag blocks every entry on this screen, not only logout.
        if (!blockLogoutOneSec) {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.yourDisplayName:
                    ADBMobileTools.trackAction("User Profile", "Profile_View");
                    startActivity(new Intent(this, ProfileDisplayNameActivity.class));
                    break;
                case R.id.changePassword:
                    ADBMobileTools.trackAction("Change Password", "Profile_View");
                    startActivity(new Intent(this, ProfileChangePasswordActivity.class));
                    break;
                case R.id.localization:
                    ADBMobileTools.trackAction("Localization", "Profile_View");
                    startActivity(new Intent(this, ProfileLocalizationActivity.class));
                    break;
                case R.id.logout:
                    ADBMobileTools.trackAction("Log Out", "Profile_View");
                    showConfirmDialog(R.string.global_messages_logoutConfirm, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logout happens before the restart, so MainActivity starts in the
                            // logged-out state.
                            LoginModel.doLogout();
                            Intent intent = new Intent(self, MainActivity.class);
                            // NEW_TASK with CLEAR_TASK removes all existing activities, so Back
                            // cannot return to screens from the logged-in session.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    });
                    break;
            }
        }
    }
}
