package com.accenture.lincoln.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.AvdData;
import com.accenture.lincoln.data.LoginData;
import com.accenture.lincoln.data.VehicleManagerData;
import com.accenture.lincoln.model.bean.request.GetAllVehicleStausRequestBean;
import com.accenture.lincoln.model.bean.request.GetUserProfileRequestBean;
import com.accenture.lincoln.model.bean.request.GetVehicleDataRequestBean;
import com.accenture.lincoln.model.bean.request.LHTokenRefreshBean;
import com.accenture.lincoln.model.bean.request.LHTokenRequestBean;
import com.accenture.lincoln.model.bean.request.LoginRequestBean;
import com.accenture.lincoln.model.bean.response.AllVehicleStatusResponseBean;
import com.accenture.lincoln.model.bean.response.GetUserProfileResponseBean;
import com.accenture.lincoln.model.bean.response.GetVehicleDataResponseBean;
import com.accenture.lincoln.model.bean.response.LHTokenResponseBean;
import com.accenture.lincoln.model.bean.response.LoginResponseBean;
import com.accenture.lincoln.model.bean.response.VehicleStatusResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.model.manager.HttpHandler;
import com.accenture.lincoln.util.ResponseHelper;

import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Sends account, token and vehicle requests through RequestManager and handles their replies in
 * dealResult, passing the final outcome on to the caller's callback.
 */
public class AvdModel implements HttpHandler.HttpWork {

	private HttpHandler httpCallback;

	/**
	 * Held softly so this model does not keep the caller alive; if the referent has been
	 * collected, callBackHandle drops the result.
	 */
	private SoftReference<HttpHandler.HttpWork> resultCallback;

	private ConnectivityManager connMgr;

	/**
	 * Replies go straight to the given handler; no result callback is set.
	 */
	public AvdModel(HttpHandler  httpHandler, ConnectivityManager connMg) {
		httpCallback = httpHandler;
		this.connMgr = connMg;
	}

	/**
	 * Replies come back to this object's dealResult, and the caller is told only the outcome that
	 * dealResult forwards.
	 */
	public AvdModel(HttpHandler.HttpWork httpcallback, ConnectivityManager connMgr) {
		this.httpCallback = new HttpHandler(this);

		resultCallback = new SoftReference<HttpHandler.HttpWork>(httpcallback) ;
		this.connMgr = connMgr;
	}

	/**
	 * Handles the responses of the token refresh and vehicle status requests.
	 */
	public boolean dealResult(Message msg) {

		BaseResponse baseRes = ResponseHelper.getBaseResponse(msg);

		// dealing progress
		if (baseRes.getMethodName().equals("refreshLhToken")) {
			// Any non-200 reply is passed on as 400, so the caller sees a single failure code.
			if (baseRes.getReturnCode() == HttpURLConnection.HTTP_OK) {

				// on Schedule OK to deal
				LHTokenResponseBean response = (LHTokenResponseBean) baseRes.getObjResponse();
				String access_token = response.getAccess_token();
				if (access_token != null) {
					// save data
					LoginModel.getLoginData().setLhTokenBean(response);
					LoginRequestBean request = new LoginRequestBean(access_token);
					LoginResponseBean baseResponse = new LoginResponseBean();

					// The "refreshSDKToken" name routes the login reply into the next branch of
					// this method.
					RequestManager.logInSDNWithKey(this, request, baseResponse, "refreshSDKToken");
				}
			} else {
				// on Schedule fail to end
				baseRes.setReturnCode(HttpURLConnection.HTTP_BAD_REQUEST);
				callBackHandle(msg);
			}

		} else if (baseRes.getMethodName().equals("refreshSDKToken")) {

			if (baseRes.getReturnCode() == HttpURLConnection.HTTP_OK) {

				LoginResponseBean res = (LoginResponseBean) baseRes.getObjResponse();

				// The HTTP call can succeed while the body reports a failure, so both statuses
				// must be 200.
				if (res.getStatus() == 200) {
					LoginModel.getLoginData().getLoginBean().setAuthToken(res.getAuthToken());

					// save the login date
					if (LoginModel.getLoginData().isbPersistentLogin()) {
						// Only persistent logins record the login date.
						LoginModel.saveLastLoginDate(new Date());
					}
					callBackHandle(msg);

					AppData.getInstance().currentUserDataSave();

				} else {
					// on Schedule fail to end
					baseRes.setReturnCode(HttpURLConnection.HTTP_BAD_REQUEST);
					callBackHandle(msg);
				}

			} else {
				// on Schedule fail to end
				baseRes.setReturnCode(HttpURLConnection.HTTP_BAD_REQUEST);
				callBackHandle(msg);
			}

		} else if (baseRes.getMethodName().equals("refreshLhTokenWithToken")) {

			// On success this is handled the same way as the refreshLhToken branch, ending in the
			// "refreshSDKToken" login.
			if (baseRes.getReturnCode() == HttpURLConnection.HTTP_OK) {
				// on Schedule OK to deal
				LHTokenResponseBean response = (LHTokenResponseBean) baseRes.getObjResponse();

				String access_token = response.getAccess_token();
				if (access_token != null) {
					// save data
					LoginModel.getLoginData().setLhTokenBean(response);
					LoginRequestBean request = new LoginRequestBean(access_token);
					LoginResponseBean baseResponse = new LoginResponseBean();

					RequestManager.logInSDNWithKey(this, request, baseResponse, "refreshSDKToken");
				}
			} else {
				// on Schedule fail to end
				baseRes.setReturnCode(HttpURLConnection.HTTP_BAD_REQUEST);
				callBackHandle(msg);
			}

		} else if ("getAllVehicleStatus".equals(baseRes.getMethodName())) {

			// Status values are applied to the account's vehicles first. Each vehicle's manager is
			// then refreshed from the updated model, or created for a VIN not seen before.
			AllVehicleStatusResponseBean respBean = (AllVehicleStatusResponseBean) baseRes.getObjResponse();
			if (respBean.getStatus() == 200) {
				if (respBean.getVehiclestatus() != null) {
					// update dataVehicle status
					updateVehiclesStatus(respBean.getVehiclestatus().get$values());
					// update tcuVehicles
					for (Iterator<VehicleModel> vehicle = getVehicles().listIterator(); vehicle.hasNext();) {
						VehicleModel vehicleModel = vehicle.next();
						if (VehicleManagerData.getTcuVehicle().containsKey(vehicleModel.getVin())) {
							VehicleManager vm = VehicleManagerData.getTcuVehicle().get(vehicleModel.getVin());
							vm.updateVehicleModel(vehicleModel);

						} else {
							VehicleManager vm = new VehicleManager(vehicleModel);
							VehicleManagerData.getTcuVehicle().put(vehicleModel.getVin(), vm);
						}
					}
				}
			}

		}

		return false;
	}

	private void callBackHandle(Message msg) {

		HttpHandler.HttpWork resultCallBack = resultCallback.get();
		if(resultCallBack!=null){
			resultCallBack.dealResult(msg);
		}
	}

	public Handler getHttpHandler() {
		return httpCallback;
	}

	/**
	 * When no manager was passed in, the application's system service is fetched once and kept for
	 * later calls.
	 */
	public ConnectivityManager getConManager() {

		if (connMgr == null) {
			connMgr = (ConnectivityManager) AppData.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return connMgr;
	}


	/**
	 * Update the vehicle status for vehicles in the vehicle data object.
	 * <p>
	 * If an ArrayList of vehicles is included with update information, it will
	 * be applied to existing vehicles in the avd data object. This is normally
	 * used when retrieving the status of vehicles so just a small number of
	 * fields in the vehicles needs to be updated.
	 * 
	 * @param vehicles
	 */
	public static void updateVehiclesStatus(ArrayList<VehicleModel> vehicles) {
		AvdData avdData = AppData.getInstance().getData().getAvdData();
		avdData.updateVehiclesStatus(vehicles);
	}

	/**
	 * Update the vehicle count and vehicle data for vehicles in the vehicle
	 * data object.
	 * <p>
	 * If an ArrayList of vehicles is included with update information, it will
	 * be applied to existing vehicles with the same vin, or added as a new
	 * vehicle to the list if it has a unique vin.
	 * 
	 * @param vehiclesInfo
	 */
	public static void updateVehiclesInfo(ArrayList<GetVehicleDataResponseBean.VehicleData> vehiclesInfo) {
		AvdData avdData = AppData.getInstance().getData().getAvdData();
		avdData.updateVehiclesInfo(vehiclesInfo);
	}

	public static ArrayList<VehicleModel> getVehicles() {
		AvdData avdData = AppData.getInstance().getData().getAvdData();
		return (avdData != null) ? avdData.getVehicles() : null;
	}

	/**
	 * Returns -1 when there is no account data or the VIN is null.
	 */
	public static int getIndexByVin(String vehicleID) {
		AvdData avdData = AppData.getInstance().getData().getAvdData();
		return (avdData != null && vehicleID != null) ? avdData.getVehicleIndex(vehicleID) : -1;
	}

	/**
	 * Uses the current vehicle's VIN, so the result is -1 when none is selected.
	 */
	public static int getIndexByVin() {
		return getIndexByVin(AppData.getCurrentVehicleVin());
	}

	/**
	 * Returns true if there are one or more vehicles in the avd data object.
	 * 
	 * @return
	 */
	public static boolean hasVehicle() {
		AvdData avdData = AppData.getInstance().getData().getAvdData();
		return (avdData != null) ? avdData.hasVehicle() : false;
	}

	/**
	 * Get the UserProfile Information for the user.
	 * 
	 * @return
	 */
	public static UserProfile getUserProfile() {
		AvdData avdData = AppData.getInstance().getData().getAvdData();
		return avdData.getProfile();
	}

	/**
	 * Set the User Profile Information for this user and its last updated date.
	 * 
	 * @param profile
	 */
	public static void setUserProfile(UserProfile profile) {
		AvdData avdData = AppData.getInstance().getData().getAvdData();
		avdData.setProfile(profile);
		avdData.setLastUpdatedDate(profile.getLastUpdatedDate());
	}

	/**
	 * Request a new lhToken with the saved credentials, the login token is
	 * refreshed upon success.
	 */
	public boolean refreshToken() {

		LoginData loginData = AppData.getInstance().getData().getLoginData();
		// if user selects to be remembered then refresh the loginBean
		if (!loginData.isbPersistentLogin() || AppData.getLatestLoginName() == null
				|| AppData.getLatestLoginName().length() <= 1 || AppData.getLatestLoginPassword().length() <= 1) {
			return false;
		}

		LHTokenRequestBean requestBean = new LHTokenRequestBean(AppData.getLatestLoginName(), AppData.getLatestLoginPassword());
		LHTokenResponseBean loginInfoBean = new LHTokenResponseBean();
		RequestManager.getLhToken(this, requestBean, loginInfoBean, "refreshLhToken");
		return true;
	}

	/**
	 * Request a new lhToken with the saved refresh token.
	 */
	public boolean refreshTokenWithToken() {

		LoginData loginData = AppData.getInstance().getData().getLoginData();

		String refToken = loginData.getLhTokenBean().getRefresh_token();
		if (refToken != null) {
			LHTokenRefreshBean requestBean = new LHTokenRefreshBean(refToken);
			LHTokenResponseBean baseResponse = new LHTokenResponseBean();
			RequestManager.refreshToken(this, requestBean, baseResponse);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Requests the user profile changed since the last updated date.
	 */
	public void refreshProfileData(String authToken) {
		// default time used when no update date has been saved
		String savedTime = "0001-01-01T00:00:00";

		AvdData avdData = AppData.getInstance().getData().getAvdData();
		if (avdData != null) {
			// The saved date is used only once vehicles exist; otherwise the default time is sent,
			// even if a date is stored.
			if (avdData.hasVehicle())
				if(avdData.getLastUpdatedDate() != null)
					savedTime = avdData.getLastUpdatedDate();
		}

		GetUserProfileRequestBean requestBean = new GetUserProfileRequestBean(savedTime, authToken);

		GetUserProfileResponseBean baseResponse = new GetUserProfileResponseBean();
		RequestManager.getUserProfile(this, requestBean, baseResponse);
	}

	/**
	 * Requests the data of all vehicles.
	 */
	public void refreshVehicleData(String authToken) {

		// always request everything
		String savedTime = "0001-01-01T00:00:00";

		GetVehicleDataRequestBean requestBean = new GetVehicleDataRequestBean(savedTime, authToken);

		GetVehicleDataResponseBean baseResponse = new GetVehicleDataResponseBean();
		RequestManager.getVehicleData(this, requestBean, baseResponse);
	}

	/**
	 * Fetches the current status of all vehicles.
	 */
	public void getAllVehicleStatus(String authToken) {

		// default time used when no update date has been saved
		String savedTime = "0001-01-01T00:00:00";
		AvdData avdData = AppData.getInstance().getData().getAvdData();

		if(avdData.getLastUpdatedDate() != null)
			savedTime = avdData.getLastUpdatedDate();
		GetAllVehicleStausRequestBean reqBean =new GetAllVehicleStausRequestBean(savedTime,authToken);
		AllVehicleStatusResponseBean respBean = new AllVehicleStatusResponseBean();
		RequestManager.getAllVehicleStatus(this, reqBean, respBean);
	}
	/**
	 * Fetches the current status of a single vehicle.
	 */
	public void getSingleVehicleStatus( String vin, HttpHandler.HttpWork worker) {

		// default time used when no update date has been saved
		String savedTime = "0001-01-01T00:00:00";
		AvdData avdData = AppData.getInstance().getData().getAvdData();

		if(avdData.getLastUpdatedDate() != null)
			savedTime = avdData.getLastUpdatedDate();
		VehicleStatusResponseBean respBean = new VehicleStatusResponseBean();
		GetVehicleDataRequestBean reqBean = new GetVehicleDataRequestBean(savedTime, LoginModel.getAuthToken());

		RequestManager.getVehicleStatus(worker, reqBean, respBean, "/api/vehicles/"+vin+"/status/");
	}
}
