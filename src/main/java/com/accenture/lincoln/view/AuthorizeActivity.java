/*
 * Shows the authorization request screen for the current VIN and sends the authorizeVehicle
 * request. dealResult receives the reply through the HttpActivity callback and branches on the
 * body status: success moves on to AuthPendingActivity, and status 311 opens TakeOverActivity for
 * a result. When that result comes back OK with the takeover flag, onActivityResult switches the
 * screen to a waiting state. A static timestamp, shared by every instance in the process, supports
 * a 15-second throttle on requests.
 */
package com.accenture.lincoln.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.RequestManager;
import com.accenture.lincoln.model.bean.request.AuthorizeVehicleRequestBean;
import com.accenture.lincoln.model.bean.response.BaseResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.model.manager.HttpHandler;
import com.accenture.lincoln.mylincolnmobilecn.ManageVehicleActivity;
import com.accenture.lincoln.net.HttpCall.HttpCall;
import com.accenture.lincoln.util.ADBMobileTools;
import com.accenture.lincoln.util.ResponseHelper;
import com.lincoln.mlmchina.R;

import java.net.HttpURLConnection;
import java.util.Date;

public class AuthorizeActivity extends HttpActivity implements HttpHandler.HttpWork{
	/**
	 * 15 × 1000 = 15,000 ms between authorization requests.
	 */
	public static final int AUTH_REQUEST_BLCOK_TIMES = 15 * 1000;
	private static long lastSentAuthDatetime = 0;
	private String vin;
	private String auth_tip;
	private Button auth_action;
	private Button auth_cancle;
	private Button btn_rnr_registration;
	private TextView tv_tip;
	private TextView instructions;
	private Boolean isFromVinScannerSuccessActivity;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorize);
		auth_action = (Button)findViewById(R.id.auth_action);
		tv_tip = (TextView)findViewById(R.id.tv_tip);
		btn_rnr_registration = (Button)findViewById(R.id.btn_learn_about_rnr);
		auth_cancle = (Button)findViewById(R.id.auth_cancle);
		instructions = (TextView)findViewById(R.id.auth_instructions);
		auth_action.setOnClickListener(this);
		auth_cancle.setOnClickListener(this);
		btn_rnr_registration.setOnClickListener(this);
		auth_tip = getString(R.string.rnr_auth_tip);
		isFromVinScannerSuccessActivity = getIntent().getBooleanExtra("FromVinScanner",false);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		setViewTitle(R.string.authorizeVehicle_labels_authTitle);
		vin = AppData.getCurrentVehicleVin();
		// The rnr_auth_tip string is used as a format pattern with the VIN as its argument.
		String fullTip = 	String.format(auth_tip, vin);
		tv_tip.setText(fullTip);
		
		// clear RNR showed sign
		PersistentStore store = new PersistentStore(this);
		// The keys are suffixed with the VIN, so only the current vehicle's flags are cleared.
		store.removeFromPersistence("AUTHORIZEDFORLOCATORSHIFTPOP_"+vin);
		store.removeFromPersistence("AUTHORIZEDFORREMOTEFEATUREPOP_"+vin);
		store.removeFromPersistence("AUTHORIZEDFORVEHICLESTATUSPOP_"+vin);
	}
		
	
	@Override
	public void onClick(View v) {
		super.onClick(v);		
		switch (v.getId()) {
		case R.id.btn_learn_about_rnr:
			ADBMobileTools.trackAction("Rnr Website", "Lincoln_rnr");
			// Connectivity is checked before opening the browser; offline, a network error dialog
			// is shown instead.
			if(HttpCall.isNetWorkConnect(getConManager())){
				openLincolnWebSite();
			}else{
				showErrorDialog(R.string.global_errorMessages_networkErrorTitle,R.string.global_errorMessages_networkErrorMessage);
			}
			break;
		case R.id.auth_action:
			// Loading starts here; dealResult ends it once the authorizeVehicle reply arrives.
			startLoading();
			ADBMobileTools.trackAction("Request Access", "Authorize_Vehicle");
			AuthorizeVehicleRequestBean request = new AuthorizeVehicleRequestBean(LoginModel.getUserName(),LoginModel.getAuthToken());
			BaseResponseBean response=new BaseResponseBean();
			RequestManager.authorizeVehicle(this,request, response);
			break;
		case R.id.auth_cancle:
		case R.id.title_bar_back:
			//for back to ManageVehicleActivity when come from VinScannerSuccessActivity
			if (isFromVinScannerSuccessActivity){
				Intent intent = new Intent(this, ManageVehicleActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses the existing ManageVehicleActivity and drops
				// the screens above it. The break inside the branch keeps finish() from also
				// running.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
			}
			finish();
			break;
		}
		
	}
	
	

	private void openLincolnWebSite() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");    
		Uri content_url = Uri.parse("https://rnr.example");   
		intent.setData(content_url);  
		startActivity(intent);
	}

	public boolean dealResult(Message msg) {
		boolean result = true;
		// Only responses the parent did not consume and whose method name is authorizeVehicle are
		// handled here. A timeout returns false; a non-200 HTTP code falls through and returns
		// true without a message.
		if(!super.dealResult(msg)){
			BaseResponse baseResponse=ResponseHelper.getBaseResponse(msg);
			if("authorizeVehicle".equals(baseResponse.getMethodName())){
				endLoading();
				if(bTimeout) {
					result = false;
				} else if(baseResponse.getReturnCode() == HttpURLConnection.HTTP_OK) {
					BaseResponseBean respBean = (BaseResponseBean)baseResponse.getObjResponse();
					switch (respBean.getStatus()){
					case 200:
						completeAuthorizeVehicle();
						break;
					case 311:
						startActivityForResult(new Intent(this, TakeOverActivity.class), 0);
						break;
					case 314:
						// The dialog's listener is empty, so pressing the button only dismisses
						// it.
						showMessage(R.string.authorizeVehicle_labels_authTitle, R.string.authorizeVehicle_instructions_anotherUserInProgress,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
						break;
					case 580:
						showMessage(R.string.maximum_request_error);
						break;
					case 581:
						showMessage(R.string.frequent_request_error);						
						break;
					case 584:
						showMessage(R.string.error_low_battery_vehicle_authorization);						
						break;
					default:
						showErrorDialog(R.string.authorizeVehicle_errorMessages_serviceErrorMessage);
						break;
					}
				}
			}
		}
		return result;
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK is acted on, whatever the request code. The result must carry
		// isFromTakeOverActivity as true before the layout switches to the waiting state. In that
		// state the tip and both action buttons are hidden, and the cancel button is relabelled to
		// finish but keeps its original click handling.
		switch (resultCode) {
		case RESULT_OK:
			boolean isFromTakeOverActivity = data.getExtras().getBoolean("isFromTakeOverActivity", false);
			if (isFromTakeOverActivity) {
				tv_tip.setVisibility(View.INVISIBLE);
				btn_rnr_registration.setVisibility(View.GONE);
				auth_action.setVisibility(View.GONE);
				instructions.setText(getString(R.string.authorizeVehicle_instructions_waiting_approval));
				auth_cancle.setBackground(getResources().getDrawable(R.drawable.shape_brown_button));
				auth_cancle.setText(getString(R.string.global_labels_finish));
			}
			break;
	
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// for back to ManageVehicleActivity when come from VinScannerSuccessActivity
		if (isFromVinScannerSuccessActivity){
			Intent intent = new Intent(this, ManageVehicleActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}else{
			finish();
		}
	}
	
	private void completeAuthorizeVehicle() {
		// Records the send time for the throttle, then marks the in-memory vehicle. The same
		// status is passed as AUTHSTATUS, so AuthPendingActivity opens its first section. No FUN
		// extra is sent, so its back button returns to the main screen.
		updateAuthRequestDate(new Date().getTime());
		AppData.getCurrentVehicle().setAuthorization("INITAUTHSTARTED");
		Intent intent = new Intent(this, AuthPendingActivity.class);
		intent.putExtra("AUTHSTATUS", "INITAUTHSTARTED");
		startActivity(intent);
	}
	
	public static boolean checkAuthInterval() {
		// A value of 0 means no request has been recorded, so a request is allowed. after() is
		// strict: with a last send at 1,000,000 ms the next valid time is 1,015,000, so now =
		// 1,015,000 gives false and 1,015,001 gives true.
		if(lastSentAuthDatetime <= 0) {
			return true;
		} else {
			Date now = new Date();
			Date nextValidRequestTime = new Date(lastSentAuthDatetime + AUTH_REQUEST_BLCOK_TIMES);
			return now.after(nextValidRequestTime);
		}
	}
	
	public static void updateAuthRequestDate(long time) {
		lastSentAuthDatetime = time;
	}
}
