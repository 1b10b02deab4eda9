/*
 * Builds and sends the app's remote calls. Each method either hands off to another method here or
 * wraps a request bean and a response bean in a BaseRequest, tags it with a method-name string,
 * and sets a URL. The URL is a configured base (the OAuth host, the SDN host or a sign-on address)
 * plus a path, or a fixed external address. The request is then sent through the handler and
 * connection manager taken from the caller's HttpHandler.HttpWork. Every method returns void, so
 * any result has to come back through that handler; the class keeps no fields of its own and reads
 * only AppData, LoginModel and AppConfigData.
 */
package com.accenture.lincoln.model;

import android.os.SystemClock;

import com.accenture.lincoln.config.AppConfigData;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.bean.request.BaseRequestBean;
import com.accenture.lincoln.model.bean.request.ChangePasswordRequestBean;
import com.accenture.lincoln.model.bean.request.ChangePasswordWithSecurityQuestionRequestBean;
import com.accenture.lincoln.model.bean.request.ChangePasswordWithTokenRequestBean;
import com.accenture.lincoln.model.bean.request.EditVehicleRequestBean;
import com.accenture.lincoln.model.bean.request.UpdateUserProfileRequestBean;
import com.accenture.lincoln.model.bean.response.AllVehicleStatusResponseBean;
import com.accenture.lincoln.model.bean.response.BaseResponseBean;
import com.accenture.lincoln.model.bean.response.GetAutoNaviShareShortUrlResponseBean;
import com.accenture.lincoln.model.bean.response.StartWebSessionResponseBean;
import com.accenture.lincoln.model.manager.BaseRequest;
import com.accenture.lincoln.model.manager.HttpHandler;
import com.accenture.lincoln.net.HttpCall.HttpCall;

import java.util.Hashtable;

/**
 * 接口请求管理
 *
 */
public class RequestManager {
	/**
	 * Hands off to getLhToken with the tag "getLhToken", so its response carries the same tag as a
	 * direct token request.
	 */
	public static void getAuthCode(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base) {
		getLhToken(context, reqBean, base, "getLhToken");
	}
	/**
	 * nameMethod becomes the request's tag, which lets callers tell apart token requests that
	 * share this one endpoint.
	 */
	public static void getLhToken(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base,String nameMethod) {
		BaseRequest req = new BaseRequest(nameMethod, reqBean, base);
		req.setUrl(AppConfigData.REMOTE_URL+ "/EAI/oauth/token");
		Hashtable<String, String> map = new Hashtable<String, String>();
		// A fixed Basic credential goes into the header map, which is attached to reqBean before
		// doPost so the header is in place when the request is sent.
		map.put("Authorization", "Basic ZWFpLWNsaWVudDo=");
		reqBean.setHeaderParams(map);
		// Uses the doPost overload without a data-format argument, unlike the SDN posts further
		// down that pass one explicitly.
		req.doPost(context.getHttpHandler(), context.getConManager());
	}
	public static void refreshToken(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base) {
		// Same endpoint, header and POST as getLhToken; only the tag "refreshLhTokenWithToken" and
		// the contents of reqBean differ.
		BaseRequest req = new BaseRequest("refreshLhTokenWithToken", reqBean, base);
		req.setUrl(AppConfigData.REMOTE_URL+ "/EAI/oauth/token");
		Hashtable<String, String> map = new Hashtable<String, String>();
		map.put("Authorization", "Basic ZWFpLWNsaWVudDo=");
		reqBean.setHeaderParams(map);
		req.doPost(context.getHttpHandler(), context.getConManager());
	}
	public static void logInSDN(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base) {
		logInSDNWithKey(context, reqBean, base,"loginSDN");
	}
	public static void logInSDNWithKey(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base,String nameMethod) {
		// Login on the SDN host is a PUT to the sessions path, not a POST; nameMethod sets the tag
		// as in getLhToken.
		BaseRequest req = new BaseRequest(nameMethod, reqBean, base);
		req.setUrl(AppConfigData.getSDN_REMOTE_URL()+ "/api/sessions/");
		req.doPut(context.getHttpHandler(), context.getConManager());
	}
	public static void getUserProfile(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base) {
		BaseRequest req = new BaseRequest("getUserProfile", reqBean, base);
		req.setUrl(AppConfigData.getSDN_REMOTE_URL()+ "/api/users/");
		req.doGet(context.getHttpHandler(), context.getConManager());
	}
	public static void getVehicleData(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base) {
		BaseRequest req = new BaseRequest("getVehicleData", reqBean, base);
		req.setUrl(AppConfigData.getSDN_REMOTE_URL()+ "/api/users/vehicles/");
		req.doGet(context.getHttpHandler(), context.getConManager());
	}
	public static void agreeTerms(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base) {
		BaseRequest req = new BaseRequest("agreeToc", reqBean, base);
		req.setUrl(AppConfigData.getSDN_REMOTE_URL()+ "/api/users/anon/terms");
		// The map is left empty before it is attached, unlike the token calls, which put an
		// Authorization entry in it.
		Hashtable<String, String> map = new Hashtable<String, String>();
		reqBean.setHeaderParams(map);
		// The data format passed to doPost varies between endpoints; keep each value with its
		// endpoint when copying a call.
		req.doPost(context.getHttpHandler(), context.getConManager(), HttpCall.REQUEST_DATA_JSON);
	}
	public static void registerDevice(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base) {
		BaseRequest req = new BaseRequest("registerDevice", reqBean, base);
		req.setUrl(AppConfigData.getSDN_REMOTE_URL()+ "/api/users/devices/");
		Hashtable<String, String> map = new Hashtable<String, String>();
		reqBean.setHeaderParams(map);
		req.doPost(context.getHttpHandler(), context.getConManager(), HttpCall.REQUEST_DATA_JSON);
	}
	public static void startWebSession(HttpHandler.HttpWork context ,BaseRequestBean reqBean, StartWebSessionResponseBean base){
		BaseRequest req = new BaseRequest("startWebSession", reqBean, base);
		// The URL is a complete configured address rather than the SDN base plus a path, and the
		// body is sent in form format.
		req.setUrl(AppConfigData.SSO_WEB_SESSION);
		req.doPost(context.getHttpHandler(), context.getConManager(), HttpCall.REQUEST_DATA_FORM);
	}
	public static void creatSessionFromToken(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base) {
		BaseRequest req = new BaseRequest("creatSession", reqBean, base);
		// A complete configured address again, sent in parameter format.
		req.setUrl(AppConfigData.SSO_CREAT_SESSION);
		req.doPost(context.getHttpHandler(), context.getConManager(), HttpCall.REQUEST_DATA_PARAM);
	}
	public static void ssoDragonflyCall(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base) {
		BaseRequest req = new BaseRequest("callSsoDragonfly", reqBean, base);
		req.setUrl(AppConfigData.SSO_DFY_SESSION);
		req.doPost(context.getHttpHandler(), context.getConManager(), HttpCall.REQUEST_DATA_PARAM);
	}
	/**
	 * appendUrl is concatenated directly onto the SDN base, so it must supply its own leading
	 * slash. The same URL gets a DELETE when isCancel is true and a PUT when it is false.
	 */
	public static void sendCommand(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base, String appendUrl, boolean isCancel) {
		BaseRequest req = new BaseRequest("sendCommandToSdn", reqBean, base);
		req.setUrl(AppConfigData.getSDN_REMOTE_URL()+appendUrl);
		if(isCancel){
			req.doDelete(context.getHttpHandler(), context.getConManager());
		}else{
			req.doPut(context.getHttpHandler(), context.getConManager());
		}
	}
	public static void getVehicleStatus(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base, String appendUrl) {
		BaseRequest req = new BaseRequest("syncVehicleStatus", reqBean, base);
		// The caller supplies the whole path, as in sendCommand, but here it is sent as a GET.
		req.setUrl(AppConfigData.getSDN_REMOTE_URL()+appendUrl);
		req.doGet(context.getHttpHandler(), context.getConManager());
	}
	public static void getAllVehicleStatus(HttpHandler.HttpWork context, BaseRequestBean reqBean, AllVehicleStatusResponseBean base) {
		BaseRequest req = new BaseRequest("getAllVehicleStatus", reqBean, base);
		req.setUrl(AppConfigData.getSDN_REMOTE_URL()+ "/api/vehicles/deprecated/statuses/");
		req.doGet(context.getHttpHandler(), context.getConManager());
	}
	public static void refreshVehicleStatus(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base,String vin) {
		BaseRequest req = new BaseRequest("updateVehicleStatus", reqBean, base);
		// vin is concatenated into the path without escaping; for example, vin "ABC" gives base +
		// "/api/vehicles/ABC/status", which is sent as a PUT.
		req.setUrl(AppConfigData.getSDN_REMOTE_URL()+ "/api/vehicles/"+vin + "/status");
		req.doPut(context.getHttpHandler(), context.getConManager());
	}
	public static void pollingRefreshVehicleStatus(HttpHandler.HttpWork context, BaseResponseBean base,String vin,String commandId) {
		// The bean is built here from the current LoginModel auth token, so each poll uses
		// whatever token is current at the moment of the call.
		BaseRequestBean reqBean = new BaseRequestBean(LoginModel.getAuthToken());
		BaseRequest req = new BaseRequest("updateVehicleStatusCommandPolling", reqBean, base);
		// Appending SystemClock.uptimeMillis() as the query gives each poll a distinct URL, for
		// example ".../statusrefresh/42/?123456" and then ".../statusrefresh/42/?125001". This
		// prevents a cached response to an earlier poll from being reused.
		String url = AppConfigData.getSDN_REMOTE_URL()+ "/api/vehicles/"+vin + "/statusrefresh/" + commandId+"/?"+ SystemClock.uptimeMillis();
		req.setUrl(url);
		req.doGet(context.getHttpHandler(), context.getConManager());
	}
	public static void authorizeVehicle(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base) {
		BaseRequest req = new BaseRequest("authorizeVehicle", reqBean, base);
		// The VIN is read from AppData at call time, so the current vehicle must be set first; a
		// null VIN would appear in the path as the text "null".
		req.setUrl(AppConfigData.getSDN_REMOTE_URL()+ "/api/vehicles/"+ AppData.getInstance().getCurrentVehicleVin()+ "/drivers/");
		req.doPost(context.getHttpHandler(), context.getConManager(), HttpCall.REQUEST_DATA_JSON);
	}
	public static void requestAccessVehicle(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base) {
		BaseRequest req = new BaseRequest("requestAccessVehicle", reqBean, base);
		// Same path prefix as authorizeVehicle, also using the current AppData VIN, ending in
		// "accessrequest/".
		req.setUrl(AppConfigData.getSDN_REMOTE_URL()+ "/api/vehicles/"+ AppData.getInstance().getCurrentVehicleVin()+ "/drivers/accessrequest/");
		// Access request and takeover below both post with REQUEST_DATA_NONE, unlike
		// authorizeVehicle's REQUEST_DATA_JSON.
		req.doPost(context.getHttpHandler(), context.getConManager(), HttpCall.REQUEST_DATA_NONE);
	}
	public static void takeOverVehicle(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base) {
		BaseRequest req = new BaseRequest("takeOverVehicle", reqBean, base);
		// Also uses the current AppData VIN; the path ends in "usurp/".
		req.setUrl(AppConfigData.getSDN_REMOTE_URL()+ "/api/vehicles/"+ AppData.getInstance().getCurrentVehicleVin()+ "/drivers/usurp/");
		req.doPost(context.getHttpHandler(), context.getConManager(), HttpCall.REQUEST_DATA_NONE);
	}
	public static void getAutoNaviShareUrl(HttpHandler.HttpWork context, BaseRequestBean reqBean, GetAutoNaviShareShortUrlResponseBean base) {
		BaseRequest req = new BaseRequest("getMapShareUrl", reqBean, base);
		// A fixed external address, not taken from AppConfigData, queried with GET.
		req.setUrl("http://telematics.autonavi.com/ws/mapapi/shortaddress/transform/");
		req.doGet(context.getHttpHandler(), context.getConManager());
	}
	/**
	 * 获取所有语言车型
	 * @param context
	 * @param reqBean
	 * @param base
	 */
	public static void getAllMaunalModels(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base, String region) {
		// The tag "getAllManualModels" is spelled differently from the method name; the tag is the
		// string that travels with the request.
		BaseRequest req = new BaseRequest("getAllManualModels",reqBean,base);
		// region is appended with no trailing slash, whereas getOwnerManual ends its path with
		// "/".
		req.setUrl(AppConfigData.getSDN_REMOTE_URL()+"/api/vehicles/manuals/models/chn/" + region);
		req.doGet(context.getHttpHandler(), context.getConManager());
	}
	/**
	 * 获取车主手册
	 * @param context
	 * @param base
	 * @param model
	 * @param region
	 */
	public static void getOwnerManual(HttpHandler.HttpWork context, BaseResponseBean base, String model, String region) {
		// Uses the no-argument BaseRequestBean, whereas the message-center calls build theirs with
		// LoginModel.getAuthToken().
		BaseRequestBean reqBean = new BaseRequestBean();
		BaseRequest req = new BaseRequest("getOwnerManual", reqBean, base);
		req.setUrl(AppConfigData.getSDN_REMOTE_URL()+ "/api/vehicles/manuals/models/chn/" + model + "/" + region + "/");
		req.doGet(context.getHttpHandler(), context.getConManager());
	}

	public static void checkUsername(HttpHandler.HttpWork context, BaseResponseBean base, String username) {
		BaseRequestBean reqBean = new BaseRequestBean();
		BaseRequest req = new BaseRequest("checkUsername", reqBean, base);
		req.setUrl(AppConfigData.getSDN_REMOTE_URL() + "/api/users/usernames/" + username + "/");
		// The username check is a PUT on the username's own path, with an empty request bean.
		req.doPut(context.getHttpHandler(), context.getConManager());
	}

	public static void getSecurityQuestion(HttpHandler.HttpWork context, BaseResponseBean base, String region) {
		BaseRequestBean reqBean = new BaseRequestBean();
		// The region is part of the tag, so region "zh" gives "getSecurityQuestionzh" and
		// responses for different regions carry different tags.
		BaseRequest req = new BaseRequest("getSecurityQuestion" + region, reqBean, base);
		req.setUrl(AppConfigData.getSDN_REMOTE_URL() + "/api/sessions/securityquestions/" + region);
		req.doGet(context.getHttpHandler(), context.getConManager());
	}

	public static void registerUserProfile(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base) {
		BaseRequest req = new BaseRequest("registerUserProfile", reqBean, base);
		req.setUrl(AppConfigData.getSDN_REMOTE_URL() + "/api/users/");
		req.doPost(context.getHttpHandler(), context.getConManager(), HttpCall.REQUEST_DATA_JSON);
	}
	/**
	 * 忘记密码，查看密保问题
	 * @param context
	 * @param username
	 * @param region
	 * @param base
     */
	public static void getUserSecurityQuestion(HttpHandler.HttpWork context, String username, String region, BaseResponseBean base) {
		BaseRequestBean reqBean = new BaseRequestBean();
		BaseRequest req = new BaseRequest("getUserSecurityQuestion", reqBean, base);
		// username and region both go into the path unescaped.
		req.setUrl(AppConfigData.getSDN_REMOTE_URL() + "/api/sessions/" + username + "/securityquestions/" + region);
		req.doGet(context.getHttpHandler(), context.getConManager());
	}

	/**
	 * 忘记密码，验证问题答案
	 * @param context
	 * @param reqBean
	 * @param base
     */
	public static void checkSecurityQuestion(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base) {
		BaseRequest req = new BaseRequest("checkSecurityQuestion", reqBean, base);
		req.setUrl(AppConfigData.getSDN_REMOTE_URL() + "/api/users/securityquestions/");
		// The answer check is a PUT with the caller's bean; the password change that follows it is
		// a separate POST in changePasswordWithSecurityQuestion.
		req.doPut(context.getHttpHandler(), context.getConManager());
	}

	/**
	 * 忘记密码，修改密码
	 * @param context
	 * @param reqBean
	 * @param baseResponseBean
     */
	public static void changePasswordWithSecurityQuestion(HttpHandler.HttpWork context, ChangePasswordWithSecurityQuestionRequestBean reqBean, BaseResponseBean baseResponseBean) {
		BaseRequest req = new BaseRequest("changePasswordWithSecurityQuestion", reqBean, baseResponseBean);
		req.setUrl(AppConfigData.getSDN_REMOTE_URL() + "/api/users/passwords/");
		req.doPost(context.getHttpHandler(), context.getConManager(), HttpCall.REQUEST_DATA_JSON);
	}

	/**
	 * 请求获取用户修改密码token
	 * @param context
     */
	public static void requestPasswordToken(HttpHandler.HttpWork context,String userIdStr) {
		// Both beans are created here, so the caller holds no reference to the response bean; the
		// result can only reach it through the handler. The path has no trailing slash.
		BaseRequestBean reqBean= new BaseRequestBean();
		BaseResponseBean baseResponseBean=new BaseResponseBean();
		BaseRequest req = new BaseRequest("requestPasswordToken", reqBean, baseResponseBean);
		req.setUrl(AppConfigData.getSDN_REMOTE_URL() + "/api/users/"+userIdStr+"/passwords");
		req.doGet(context.getHttpHandler(), context.getConManager());

	}


	/**
	 * 忘记密码，修改密码
	 * @param context
	 * @param reqBean
	 * @param baseResponseBean
     */
	public static void changePasswordWithToken(HttpHandler.HttpWork context, ChangePasswordWithTokenRequestBean reqBean, BaseResponseBean baseResponseBean) {
		BaseRequest req = new BaseRequest("changePasswordWithToken", reqBean, baseResponseBean);
		// Same POST and data format as changePasswordWithSecurityQuestion, but on
		// ".../passwords/token".
		req.setUrl(AppConfigData.getSDN_REMOTE_URL() + "/api/users/passwords/token");
		req.doPost(context.getHttpHandler(), context.getConManager(), HttpCall.REQUEST_DATA_JSON);
	}

	/**
	 * 更新用户信息
	 * @param context
	 * @param reqBean
	 * @param baseResponseBean
	 */
	public static void updateUserProfile(HttpHandler.HttpWork context, UpdateUserProfileRequestBean reqBean, BaseResponseBean baseResponseBean) {
		BaseRequest req = new BaseRequest("updateUserProfile", reqBean, baseResponseBean);
		// Same path as registerUserProfile, but a PUT instead of a POST.
		req.setUrl(AppConfigData.getSDN_REMOTE_URL() + "/api/users/");
		req.doPut(context.getHttpHandler(), context.getConManager());
	}

	/**
	 * 修改密码
	 * @param context
	 * @param reqBean
	 * @param baseResponseBean
     */
	public static void changePassword(HttpHandler.HttpWork context, ChangePasswordRequestBean reqBean, BaseResponseBean baseResponseBean) {
		BaseRequest req = new BaseRequest("changePassword", reqBean, baseResponseBean);
		// This PUT goes to "/api/users/passwords" without a trailing slash, while the
		// security-question variant POSTs to ".../passwords/".
		req.setUrl(AppConfigData.getSDN_REMOTE_URL() + "/api/users/passwords");
		req.doPut(context.getHttpHandler(), context.getConManager());
	}

	/**
	 * 编辑车辆
	 * @param context
	 * @param reqBean
	 * @param base
     */
	public static void editVehicle(HttpHandler.HttpWork context, EditVehicleRequestBean reqBean, BaseResponseBean base) {
		BaseRequest req = new BaseRequest("editVehicle", reqBean, base);
		// The VIN in the path comes from the request bean itself, not from AppData's current
		// vehicle.
		req.setUrl(AppConfigData.getSDN_REMOTE_URL()
				+ "/api/users/vehicles/" + reqBean.getVin());
		req.doPut(context.getHttpHandler(), context.getConManager());
	}

	/**
	 * 添加车辆
	 * @param context
	 * @param reqBean
	 * @param baseResponseBean
     */
	public static void addVehicle(HttpHandler.HttpWork context, EditVehicleRequestBean reqBean, BaseResponseBean baseResponseBean) {
		BaseRequest req = new BaseRequest("addVehicle", reqBean, baseResponseBean);
		// Adding a vehicle POSTs to the collection path in JSON; editing one PUTs to the VIN's own
		// path.
		req.setUrl(AppConfigData.getSDN_REMOTE_URL() + "/api/users/vehicles/");
		req.doPost(context.getHttpHandler(), context.getConManager(), HttpCall.REQUEST_DATA_JSON);
	}

	/**
	 * 删除车辆
	 * @param context
	 * @param reqBean
	 * @param vin
     */
	public static void deleteVehicle(HttpHandler.HttpWork context, BaseRequestBean reqBean, String vin) {
		// A fresh response bean is created, so callers supply only the request bean and the VIN.
		BaseRequest req = new BaseRequest("deleteVehicle", reqBean, new BaseResponseBean());
		req.setUrl(AppConfigData.getSDN_REMOTE_URL() + "/api/users/vehicles/" + vin);
		req.doDelete(context.getHttpHandler(), context.getConManager());
	}

	public static void getMessageList(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base) {
		BaseRequest req = new BaseRequest("getMessageList", reqBean, base);
		// Unlike the other message-center calls, the listing uses the caller's bean instead of
		// building one from LoginModel.
		req.setUrl(AppConfigData.getSDN_REMOTE_URL() + "/api/messagecenters");
		req.doGet(context.getHttpHandler(), context.getConManager());
	}

	public static void getMessageContent(HttpHandler.HttpWork context, BaseResponseBean base, String id) {
		// The token is read from LoginModel at call time; id forms the path segment between
		// "messagecenters/" and the trailing slash.
		BaseRequest req = new BaseRequest("getMessage", new BaseRequestBean(LoginModel.getAuthToken()), base);
		req.setUrl(AppConfigData.getSDN_REMOTE_URL() + "/api/messagecenters" + "/" + id + "/");
		req.doGet(context.getHttpHandler(), context.getConManager());
	}

	public static void deleteMessage(HttpHandler.HttpWork context, String id) {
		BaseRequest req = new BaseRequest("deleteMessage", new BaseRequestBean(LoginModel.getAuthToken()), new BaseResponseBean());
		req.setUrl(AppConfigData.getSDN_REMOTE_URL() + "/api/messagecenters" + "/" + id + "/");
		req.doDelete(context.getHttpHandler(), context.getConManager());
	}

	public static void acceptRequest(HttpHandler.HttpWork context, String id) {
		BaseRequest req = new BaseRequest("acceptRequest", new BaseRequestBean(LoginModel.getAuthToken()), new BaseResponseBean());
		// Accepting and denying share the same ".../approval/" URL: accepting is a PUT here,
		// denying is a DELETE in denyRequest.
		req.setUrl(AppConfigData.getSDN_REMOTE_URL() + "/api/messagecenters" + "/" + id + "/" + "approval/");
		req.doPut(context.getHttpHandler(), context.getConManager());
	}

	public static void denyRequest(HttpHandler.HttpWork context, String id) {
		BaseRequest req = new BaseRequest("denyRequest", new BaseRequestBean(LoginModel.getAuthToken()), new BaseResponseBean());
		// The DELETE on the approval URL is what separates a denial from acceptRequest's PUT.
		req.setUrl(AppConfigData.getSDN_REMOTE_URL() + "/api/messagecenters" + "/" + id + "/" + "approval/");
		req.doDelete(context.getHttpHandler(), context.getConManager());
	}

	/**
	 * 根据VIN获取车主手册
	 * @param context
	 * @param vin
	 * @param region
     * @param base
     */
	public static void getOwnerManualByVin(HttpHandler.HttpWork context , String vin, String region, BaseRequestBean reqBean, BaseResponseBean base) {
		BaseRequest req = new BaseRequest("getOwnerManualByVin", reqBean, base);
		// Unlike the model-based manual calls, the VIN comes before "/chn/" here, and region ends
		// the path with no trailing slash.
		req.setUrl(AppConfigData.getSDN_REMOTE_URL() + "/api/vehicles/manuals/"+ vin + "/chn/" + region);
		req.doGet(context.getHttpHandler(), context.getConManager());
	}

	public static void getMaintenanceMilestones(HttpHandler.HttpWork context, String vin, String region, BaseRequestBean reqBean, BaseResponseBean base){
		BaseRequest req = new BaseRequest("getMaintenanceMilestones", reqBean, base);
		// vin and region are both concatenated into the path without escaping.
		req.setUrl(AppConfigData.getSDN_REMOTE_URL() + "/api/vehicles/" + vin + "/maintenance/milestones/" + region);
		req.doGet(context.getHttpHandler(), context.getConManager());
	}

	public static void getSpecialNotes(HttpHandler.HttpWork context, String vin, String region, BaseRequestBean reqBean, BaseResponseBean base){
		BaseRequest req = new BaseRequest("getSpecialNotes", reqBean, base);
		// Same shape as getMaintenanceMilestones, with "notes" in place of "milestones".
		req.setUrl(AppConfigData.getSDN_REMOTE_URL() + "/api/vehicles/" + vin + "/maintenance/notes/" + region);
		req.doGet(context.getHttpHandler(), context.getConManager());
	}

	public static void getWeChatToken(HttpHandler.HttpWork context, BaseRequestBean reqBean, BaseResponseBean base){
		BaseRequest req = new BaseRequest("getWeChatToken", reqBean, base);
		// A fixed external OAuth address, not taken from AppConfigData, requested with GET.
		req.setUrl("https://api.weixin.qq.com/sns/oauth2/access_token");
		req.doGet(context.getHttpHandler(), context.getConManager());
	}

}
