/*
 * Shows the app version and two entries, terms and developer settings. Terms opens
 * TocAndFaqActivity directly. On Android M and later, developer settings first needs
 * READ_PHONE_STATE; the permission is requested through BaseActivity, and the answer arrives in
 * readPhoneState, which opens DevSettingsActivity only if it is granted.
 */
package com.accenture.lincoln.view.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.util.Constants;
import com.accenture.lincoln.view.BaseActivity;
import com.accenture.lincoln.view.widget.ImgTextView;
import com.lincoln.mlmchina.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private ImgTextView toc;
    private ImgTextView dev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        toc = (ImgTextView) findViewById(R.id.toc);
        dev = (ImgTextView) findViewById(R.id.devSettings);
        // Listeners are bound before initData changes the developer entry's title and the version
        // text.
        bindEvent();
        initData();
    }

    private void bindEvent() {
        toc.setOnClickListener(this);
        dev.setOnClickListener(this);
    }

    private void initData() {
        // This is the same view as the dev field, looked up again to set its title in code.
        ImgTextView devSettings = (ImgTextView) findViewById(R.id.devSettings);
        devSettings.setTitle("Developer Settings");
        TextView txtVersion = (TextView) findViewById(R.id.versionNum);
        // The version is shown with a "v" prefix, e.g. "v" followed by the app version "2.1" gives
        // "v2.1".
        txtVersion.setText("v" + AppData.getInstance().getAppVersion());
    }

    @Override
    public void onStart() {
        super.onStart();
        setViewTitle(R.string.settings_labels_aboutTitle);
    }

    /**
     * Callback for the permission request made in onClick. An empty result array (an interrupted
     * request) or a denial opens nothing.
     */
    @Override
    public void readPhoneState(int[] permissionResult) {
        if ((permissionResult.length > 0) && (permissionResult[0] == PackageManager.PERMISSION_GRANTED)) {
            startActivity(new Intent(AboutActivity.this, DevSettingsActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first. The switch below then handles the two entries, and
        // any other id falls through.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.toc:
                Intent toc = new Intent(this, TocAndFaqActivity.class);
                // Passes "toc" under "key" to TocAndFaqActivity.
                toc.putExtra("key", "toc");
                startActivity(toc);
                break;
            case R.id.devSettings:

                // Before M, permissions are granted at install time, so the screen opens without a
                // runtime request.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                    requestPermission(Constants.READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE);
                } else {
                    startActivity(new Intent(this, DevSettingsActivity.class));
                }
                break;
            default:
                break;
        }
    }

}
