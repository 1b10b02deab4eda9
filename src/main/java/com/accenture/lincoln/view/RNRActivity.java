/*
 * Shows a registration prompt with three paths: marking registration as done, opening the
 * registration web page, or cancelling. Marking it done stores a "true" flag keyed by login name
 * and current vehicle VIN, then opens the activity named in the "ActivityName" extra. When
 * launched with isFromAuthorizeActivity, the already-registered button is not made visible or
 * wired here, and cancel just finishes; otherwise cancel acts as skip and continues to the named
 * activity.
 */
package com.accenture.lincoln.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.manager.HttpHandler;
import com.accenture.lincoln.net.HttpCall.HttpCall;
import com.accenture.lincoln.util.ADBMobileTools;
import com.lincoln.mlmchina.R;

public class RNRActivity extends HttpActivity implements HttpHandler.HttpWork {

    /**
     * Persistent store used only to record the registration-finished flag.
     */
    private PersistentStore RNRstore;

    private Button btn_have_registered;
    private Button btn_complete_register;
    private Button auth_cancle;
    private Intent RNRActivityIntent;
    private boolean isFromAuthorizeActivity;
    private boolean isCCEnabled;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rnr);

        RNRActivityIntent = this.getIntent();
        RNRstore = new PersistentStore(this);

        btn_have_registered = (Button) findViewById(R.id.btn_have_registered);
        btn_complete_register = (Button) findViewById(R.id.btn_complete_register);
        auth_cancle = (Button) findViewById(R.id.auth_cancle);
        auth_cancle.setOnClickListener(this);
        btn_complete_register.setOnClickListener(this);
        // Decides whether cancel finishes this screen or acts as skip; the extra defaults to
        // false.
        isFromAuthorizeActivity = RNRActivityIntent.getBooleanExtra("isFromAuthorizeActivity", false);

        if( !isFromAuthorizeActivity ) {
            auth_cancle.setText(R.string.rnr_skip_button);
            btn_have_registered.setVisibility(View.VISIBLE);
            btn_have_registered.setOnClickListener(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setViewTitle(R.string.rnr_registration_title);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the switch reacts to this screen's own
        // buttons.
        super.onClick(v);

        switch (v.getId()) {


            case R.id.btn_have_registered:
                String currentVin = AppData.getCurrentVehicleVin();
                // For login "a" and VIN "V1" the key is "RNR_FINISHED" + "a" + "V1"; a null VIN is
                // concatenated as the text "null".
                String rnrStatusKey = "RNR_FINISHED" + AppData.loginName + currentVin;

                RNRstore.saveToPersistence(rnrStatusKey, "true");
                openActivity();
                break;

            case R.id.btn_complete_register:
                // ADB Tracking for Rnr website
                ADBMobileTools.trackAction("Rnr Website", "Lincoln_rnr");

                // The web page is opened only while the network is connected; otherwise an error
                // dialog is shown and nothing is launched.
                if( HttpCall.isNetWorkConnect( getConManager() )) {
                    openLincolnWebSite();
                }
                else {
                    showErrorDialog(R.string.global_errorMessages_networkErrorTitle,
                                    R.string.global_errorMessages_networkErrorMessage);
                }

                break;

            case R.id.auth_cancle:
                // Returns straight after finishing; in the other case this screen is not finished
                // and stays beneath the opened activity.
                if( isFromAuthorizeActivity ) {
                    this.finish();
                    return;
                }
                else {
                    openActivity();
                }
                break;

            default:
                break;
        }

    }

    private void openActivity() {
        // A missing extra does nothing; the name is matched ignoring case against two activities,
        // and any other value also opens nothing.
        String activityName = RNRActivityIntent.getStringExtra("ActivityName");
        if (null == activityName) return;

        if (activityName.equalsIgnoreCase("VehicleStatusActivity")){
            startActivity(new Intent(getApplicationContext(), VehicleStatusActivity.class));
        }

        if (activityName.equalsIgnoreCase("RemoteFeaturesHomeActivity")){
            startActivity(new Intent(getApplicationContext(), RemoteFeaturesHomeActivity.class));
        }

    }

    private void openLincolnWebSite() {
        // An ACTION_VIEW intent with an https URI lets the system choose an app such as a browser
        // to show the page.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse("https://registration.example");
        intent.setData(content_url);
        startActivity(intent);
    }

}
