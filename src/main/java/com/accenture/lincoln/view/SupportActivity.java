/*
 * Support screen whose three rows each start something different: the FAQ page, a web site page
 * whose address goes in an extra, or a confirmed phone call. The call path has two steps. On API
 * 23 or later without CALL_PHONE, the dialog's confirm button only requests the permission.
 * callPhone then gets the grant results and dials. Both paths dial the same constant, so a number
 * change is made in one place.
 */
package com.accenture.lincoln.view;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.accenture.lincoln.config.AppConfigData;
import com.accenture.lincoln.util.Constants;
import com.accenture.lincoln.view.settings.TocAndFaqActivity;
import com.lincoln.mlmchina.R;

/**
 * Support screen: the FAQ, the owner web site and a call to the support line.
 */
public class SupportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used by both the confirm dialog and callPhone, so both dial the same number.
     */
    private static final String SUPPORT_PHONE = "400-555-0100";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        setTitle(R.string.support_labels_title);
        findViewById(R.id.support_faq).setOnClickListener(this);
        findViewById(R.id.support_website).setOnClickListener(this);
        findViewById(R.id.support_contact).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base screen's click handler sees every click before this switch picks a row.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.support_faq:
                Intent faq = new Intent(this, TocAndFaqActivity.class);
                // The extra's name and value are what select the FAQ page on the shared terms and
                // FAQ screen.
                faq.putExtra("key", "faq");
                startActivity(faq);
                break;
            case R.id.support_website:
                Intent web = new Intent(this, LincolnWebSiteActivity.class);
                web.putExtra("URL_KEY", AppConfigData.SSO_WEB_SITE);
                startActivity(web);
                break;
            case R.id.support_contact:
                // As the home screen's assistance call: from API 23 CALL_PHONE is asked for first
                // and the call is placed in callPhone once granted.
                showConfirmDialog(SUPPORT_PHONE, getString(R.string.home_labels_call),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Below API 23 permissions are granted at install, so the call can
                                // go straight out.
                                if (Build.VERSION.SDK_INT >= 23 && !hasPermission(Manifest.permission.CALL_PHONE)) {
                                    // Constants.CALL_PHONE is the request code; no call is placed
                                    // here.
                                    requestPermission(Constants.CALL_PHONE, Manifest.permission.CALL_PHONE);
                                } else {
                                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + SUPPORT_PHONE)));
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public void callPhone(int[] grantResults) {
        // An empty array, as when the prompt is interrupted, and a denial both place no call.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + SUPPORT_PHONE)));
        }
    }
}
