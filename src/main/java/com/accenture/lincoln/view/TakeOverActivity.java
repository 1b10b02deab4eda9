/*
 * Lets the user either request access to the current vehicle or take it over, or leave the screen.
 * Each request button starts a loading indicator and sends an auth-token request through
 * RequestManager with this activity as the receiver. Replies come back to dealResult, which ends
 * loading and picks a branch first by the reply's method name and then by the status in the
 * response bean. A successful access request returns RESULT_OK to the caller, and a successful
 * take-over hands off to AuthPendingActivity. Every other status shows a message and leaves the
 * screen open.
 */
package com.accenture.lincoln.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.RequestManager;
import com.accenture.lincoln.model.bean.request.BaseRequestBean;
import com.accenture.lincoln.model.bean.response.BaseResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.util.ADBMobileTools;
import com.accenture.lincoln.util.ResponseHelper;
import com.lincoln.mlmchina.R;

import java.net.HttpURLConnection;
import java.util.Date;

public class TakeOverActivity extends HttpActivity {
    private TextView instructions;
    private Button request_btn;
    private Button take_btn;
    private Button cancle_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_take_over);
        instructions = (TextView) findViewById(R.id.takeover_instructions);
        request_btn = (Button) findViewById(R.id.takeover_request);
        take_btn = (Button) findViewById(R.id.takeover_take);
        cancle_btn = (Button) findViewById(R.id.takeover_cancle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setViewTitle(R.string.authorizeVehicle_labels_authTitle);
    }

    /**
     * Dispatches on the clicked view's id. The two request branches have the same shape and differ
     * only in the RequestManager call. Their replies arrive later through dealResult, so loading
     * is started here and ended there. Cancel sends nothing and closes the screen without setting
     * a result.
     */
    public void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.takeover_request:
                startLoading();
                ADBMobileTools.trackAction("Request Access",
                        "Authorize_Vehicle");
                // The request carries only the login auth token, and a fresh response bean is
                // passed per request; dealResult reads that bean type back through getObjResponse.
                BaseRequestBean cmdRequest = new BaseRequestBean(LoginModel.getAuthToken());
                BaseResponseBean response = new BaseResponseBean();
                RequestManager.requestAccessVehicle(this, cmdRequest, response);
                break;
            case R.id.takeover_take:
                startLoading();
                ADBMobileTools.trackAction("Request Take Over",
                        "Authorize_Vehicle");
                BaseRequestBean takeOverRequest = new BaseRequestBean(LoginModel.getAuthToken());
                BaseResponseBean takeOverResponse = new BaseResponseBean();
                RequestManager.takeOverVehicle(this, takeOverRequest, takeOverResponse);
                break;
            case R.id.takeover_cancle:
                ADBMobileTools.trackAction("Request Cancel",
                        "Authorize_Vehicle");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dealResult(Message msg) {
        // Only replies the base HttpActivity does not consume are handled here. endLoading runs
        // before any branching, so the indicator is cleared even when neither method name matches
        // or the HTTP code is not 200.
        if (!super.dealResult(msg)) {
            endLoading();
            BaseResponse baseResponse = ResponseHelper.getBaseResponse(msg);
            if ("requestAccessVehicle".equals(baseResponse.getMethodName())) {
                // A non-200 HTTP code falls through with no message, leaving the user on this
                // screen with loading already ended.
                if (baseResponse.getReturnCode() == HttpURLConnection.HTTP_OK) {
                    BaseResponseBean response = (BaseResponseBean) baseResponse.getObjResponse();
                    // The bean's status is the service's own result code, separate from the HTTP
                    // code. Codes 584, 580 and 581 each map to their own message string, and any
                    // other value gets the generic service error dialog.
                    switch (response.getStatus()) {
                        case 200:
                            // Stores the current time in milliseconds as the latest auth request,
                            // the same step finishTakeOver takes.
                            AuthorizeActivity.updateAuthRequestDate((new Date()).getTime());
                            showMessage(R.string.authorizeVehicle_labels_authTitle, R.string.authorizeVehicle_instructions_requestAccessSent, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs only once the dialog's button is pressed; the caller
                                    // sees RESULT_OK together with the isFromTakeOverActivity
                                    // extra set to true.
                                    Intent intent = new Intent();
                                    intent.putExtra("isFromTakeOverActivity", true);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                            });
                            break;
                        case 584:
                            showMessage(R.string.error_low_battery_vehicle_authorization);
                            break;
                        case 580:
                            showMessage(R.string.maximum_request_error);
                            break;
                        case 581:
                            showMessage(R.string.frequent_request_error);
                            break;
                        default:
                            showErrorDialog(R.string.authorizeVehicle_labels_authTitle, R.string.authorizeVehicle_errorMessages_serviceErrorMessage);
                            break;
                    }
                }
            } else if ("takeOverVehicle".equals(baseResponse.getMethodName())) {
                if (baseResponse.getReturnCode() == HttpURLConnection.HTTP_OK) {
                    BaseResponseBean response = (BaseResponseBean) baseResponse.getObjResponse();
                    // Same status handling as the access branch, with 314 added; its dialog closes
                    // the activity when acknowledged, without setting a result.
                    switch (response.getStatus()) {
                        case 200:
                            finishTakeOver();
                            break;
                        case 584:
                            showMessage(R.string.error_low_battery_vehicle_authorization);
                            break;
                        case 314:
                            showMessage(R.string.authorizeVehicle_labels_authTitle, R.string.authorizeVehicle_instructions_anotherUserInProgress,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }

                                    });
                            break;
                        case 580:
                            showMessage(R.string.maximum_request_error);
                            break;
                        case 581:
                            showMessage(R.string.frequent_request_error);
                            break;
                        default:
                            showErrorDialog(R.string.authorizeVehicle_labels_authTitle, R.string.authorizeVehicle_errorMessages_serviceErrorMessage);
                            break;
                    }
                }
            }

        }
        // Always reports the message as handled, whether or not any branch matched.
        return true;
    }

    /**
     * Records the request time, marks the current vehicle's authorization as
     * INITTAKEOVERAUTHSTARTED and passes the same value in the AUTHSTATUS extra to
     * AuthPendingActivity. Finishing afterwards removes this screen from the back stack.
     */
    private void finishTakeOver() {
        AuthorizeActivity.updateAuthRequestDate((new Date()).getTime());
        AppData.getCurrentVehicle().setAuthorization("INITTAKEOVERAUTHSTARTED");
        Intent intent = new Intent(this, AuthPendingActivity.class);
        intent.putExtra("AUTHSTATUS", "INITTAKEOVERAUTHSTARTED");
        startActivity(intent);
        finish();
    }

}
