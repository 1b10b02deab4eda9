/*
 * Sends this device's push registration to the server and parses incoming push payloads. A single
 * lazily created instance keeps the last request. registerDevice fills in device details and sends
 * the request only when logged in, and registerDeviceAfterLogin later resends it with the current
 * auth token. dealResult stores the server's reply, which getDeviceRegistedCode reads.
 * pareseMessage is static and uses no instance state.
 */
package com.accenture.lincoln.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.PushMessageData;
import com.accenture.lincoln.model.bean.request.RegisterDeviceRequestBean;
import com.accenture.lincoln.model.bean.response.BaseResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.model.manager.HttpHandler;
import com.accenture.lincoln.util.ResponseHelper;
import com.google.gson.Gson;

public class PushModel implements HttpHandler.HttpWork{
	
	/**
	 * Push message type names.
	 */
	public static final String MaintenanceReminder = "MaintenanceReminder";
	public static final String AddAdditionalUser = "AddAdditionalUser";
	public static final String VehicleTakeover = "VehicleTakeover";
	public static final String General = "General";
	
	public static final String PUSH_EXTRA = "PUSH_EXTRA";
	
	/**
	 * Created on the first getInstence call and reused after that.
	 */
	private static PushModel self;

	private HttpHandler httpHandler;
	
	private ConnectivityManager connMgr;
	
	private RegisterDeviceRequestBean request;
	private BaseResponseBean response;
	
	private PushModel(){
		if (httpHandler == null){
			httpHandler = new HttpHandler(this);
		}
		if (connMgr == null){
			connMgr = (ConnectivityManager) AppData.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		}
	}
	
	public static PushModel getInstence(){
		if (self == null){
			self = new PushModel();
		}
		return self;
	}
	
	public void registerDevice(RegisterDeviceRequestBean request){
		// Without a device token nothing is stored, so registerDeviceAfterLogin has nothing to
		// send either.
		if (request == null || request.getDeviceToken() == null){
			return;
		}
		// Kept even when logged out, so registerDeviceAfterLogin can send it once a login exists.
		this.request = request;
		this.request.setDeviceUniqueID(AppData.getInstance().getDeviceUniqueId());
		this.request.setDeviceOS("Android");
		this.request.setDeviceOSVersion(Build.VERSION.RELEASE);
		this.request.setAppVersion(AppData.getInstance().getAppVersion());
		// This path does not set the auth token; the request is sent with whatever token it
		// already holds.
		if (LoginModel.isLogin()){
			BaseResponseBean response = new BaseResponseBean();
			RequestManager.registerDevice(this, this.request, response);
		}else{
			return;
		}
	}

	public void registerDeviceAfterLogin(){
		if (!LoginModel.isLogin() || request == null || request.getDeviceToken() == null){
			return;
		}
		// Sets the token from the current login before each send.
		request.setAuthToken(LoginModel.getAuthToken());
		BaseResponseBean response = new BaseResponseBean();
		RequestManager.registerDevice(this, request, response);
	}

	public String getPnsUserID(){
		return request!=null?request.getPnsUserId():null;
	}
	
	public String getDeviceToken(){
		return request!=null?request.getDeviceToken():null;
	}
	
	/**
	 * Returns −1 until a registerDevice response has been stored.
	 */
	public int getDeviceRegistedCode() {
		if(response != null)
			return response.getStatus();
		return -1;
	}

	public static PushMessageData pareseMessage(String data) {
		
		PushMessageData msg = null;
		if (!TextUtils.isEmpty(data)) {
			Gson gson = new Gson();
			msg = gson.fromJson(data, PushMessageData.class);
			// parameters look like "key:value|key:value"
			if (msg != null && msg.getParameters() != null){
				// Example: "vin:ABC|milestone:5000" sets vin to ABC and milestone to 5000. A part
				// with no colon or more than one, such as "vin:A:B", is skipped.
				String[] params = msg.getParameters().split("\\|");
				String[] detailParam;
				for(String param:params){
					detailParam=param.split(":");
					if(detailParam.length==2){
						// Only all-lowercase or all-uppercase keys match, so "Vin" is ignored.
						if(detailParam[0].equals("vin")||detailParam[0].equals("VIN")){
							msg.setVin(detailParam[1]);
						}else if(detailParam[0].equals("milestone")||detailParam[0].equals("MILESTONE")){
							msg.setMilestone(detailParam[1]);
						}
					}	
				}
			}
		}
		
		return msg;
	}
	
	@Override
	public boolean dealResult(Message msg) {
		BaseResponse bs = ResponseHelper.getBaseResponse(msg);
		// This literal must stay equal to RequestKeys.registerDevice, or responses are never
		// stored.
		if ("registerDevice".equals(bs.getMethodName())){
			response = (BaseResponseBean) bs.getObjResponse();
		}
		// Always returns false once the response has been recorded.
		return false;
	}

	@Override
	public Handler getHttpHandler() {
		return httpHandler;
	}

	@Override
	public ConnectivityManager getConManager() {
		return connMgr;
	}
}
