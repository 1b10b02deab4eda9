/*
 * Shows the terms and conditions from a bundled HTML asset and sends the user's acceptance to the
 * server. Finish first requires the agree box to be checked. On Android M and later it then makes
 * sure READ_PHONE_STATE is granted before handleRequestAgreeTerms sends the device's unique id,
 * and the grant result comes back through readPhoneState. When dealResult sees status 200 for the
 * agreeToc reply, it stores the accepted terms version, saves app data and restarts into
 * MainActivity on a cleared task. Any other status shows the server's message.
 */
package com.accenture.lincoln.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.RequestManager;
import com.accenture.lincoln.model.bean.request.TermsRequestBean;
import com.accenture.lincoln.model.bean.response.SimpleResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.accenture.lincoln.util.ADBMobileTools;
import com.accenture.lincoln.util.Constants;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.util.Util;
import com.lincoln.mlmchina.R;

import java.net.HttpURLConnection;

public class TocActivity extends HttpActivity {

    private WebView webView;
    private CheckBox agreeToc;
    private SimpleResponseBean responseBean;
    private String deviceId = null;
    private boolean isNeverShowPermission = false;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toc);
        webView = (WebView) findViewById(R.id.webView);
        // Hardware layering is used from KitKat on; older versions render the WebView in software.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Loads the terms page from app assets, taking the file name from a string resource. The
     * transparent background lets the layout behind the WebView show through.
     */
    private void bindData() {

        switchLanguage(AppData.getLanguage());

        webView.setBackgroundColor(Color.TRANSPARENT); // transparent

        String head = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";
        head += getString(R.string.legal_instructions_termsAndConditionsAbout);
        webView.loadUrl("file:///android_asset/" + getResources().getString(R.string.terms_and_condition_file_name));
        Util.setWebClickWithNetworkCheck(webView);
    }

    private void initView() {
        agreeToc = (CheckBox) findViewById(R.id.agreeToC);
        setViewTitle(R.string.firstLaunch_labels_title);

        Button viewPrev = (Button) findViewById(R.id.Prev);
        viewPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes back to FirstLaunchActivity. CLEAR_TOP removes activities above an existing
                // instance of it, and the new screen slides in from the left.
                Intent mainIntent = new Intent(TocActivity.this, FirstLaunchActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        bindData();
    }

    public void finishClick(View v) {
        switch (v.getId()) {
            case R.id.Finish:
                // With the box unchecked, no request is sent; the disagree event is tracked and an
                // error dialog is shown instead.
                if (!agreeToc.isChecked()) {
                    ADBMobileTools.trackAction("Disagree Terms",
                            "Terms_View");
                    showErrorDialog(R.string.registration_errorMessages_mustAgreeToTerms);
                    return;
                } else {
                    ADBMobileTools.trackAction("Agree Terms", "Terms_View");
                }
                // Below M the permission is granted at install time, so the request goes straight
                // out. On M and later, a missing grant triggers a permission request whose answer
                // arrives at readPhoneState.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                        handleRequestAgreeTerms();
                    } else {
                        requestPermission(Constants.READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE);
                    }
                } else {
                    handleRequestAgreeTerms();
                }
                break;
        }
    }

    /**
     * Reads the device's unique id into the field and sends it as the only request data. Loading
     * starts here and is cleared in dealResult.
     */
    private void handleRequestAgreeTerms() {
        deviceId = AppData.getInstance().getDeviceUniqueId();
        TermsRequestBean cmdRequest = new TermsRequestBean(deviceId);
        SimpleResponseBean response = new SimpleResponseBean();
        startLoading();
        RequestManager.agreeTerms(this, cmdRequest, response);
    }

    @Override
    public void readPhoneState(int[] grantResults) {
        // Checks only the first result, for the single permission requested. A denial or an empty
        // array leaves the user on this screen with nothing sent.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            handleRequestAgreeTerms();
        }
    }

    @Override
    public boolean dealResult(Message msg) {
        // Loading ends before the method name is checked, so any reply the base class does not
        // consume clears the indicator.
        if (!super.dealResult(msg)) {
            endLoading();
            BaseResponse baseResponse = ResponseHelper.getBaseResponse(msg);
            if ("agreeToc".equals(baseResponse.getMethodName())) {
                if (baseResponse.getReturnCode() == HttpURLConnection.HTTP_OK) {
                    // Status is an int, 0 when the reply carries none.
                    responseBean = (SimpleResponseBean) baseResponse.objResponse;
                    Integer status = responseBean.getStatus();
                    // Only 200 counts as accepted; any other status shows the response's own
                    // message text.
                    if (status.intValue() == 200) {
                        PersistentStore store = new PersistentStore(AppData.getInstance());
                        // Persists the terms version held in AppData under the key agreedVersion;
                        // AppDataSave below writes the rest before the screen is left.
                        store.saveToPersistence("agreedVersion", AppData.getTocAgreedVersion());
                        Intent intent = new Intent(this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK starts MainActivity as the root of a fresh
                        // task, so Back cannot return to the terms or first-launch screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        AppData.getInstance().AppDataSave();
                        finish();
                        startActivity(intent);
                    } else {
                        showMessage(responseBean.getMessage());
                    }
                }
            }
        }
        // Always returns true, whether or not the reply was handled here.
        return true;
    }

}
