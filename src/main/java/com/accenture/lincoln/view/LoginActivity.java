/*
 * Runs the login screen: it checks a typed name and password, or starts a QQ, WeChat or Weibo
 * authorization, and then drives a chain of asynchronous requests whose replies all come back
 * through dealResult, told apart by method name. A successful chain runs token request, then
 * loginSDN, then getUserProfile, then getVehicleData, then getAllVehicleStatus (skipped when there
 * are no vehicles), and ends in loginSuccess. The loginType field is set when a login starts, or
 * when the WeChat token arrives, and is read later by the reply handlers and by loginSuccess.
 * Login state is shared through LoginModel.getLoginData() and AppData statics; the static
 * WeChatRespCode is consumed on resume.
 */
package com.accenture.lincoln.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.accenture.lincoln.config.AppConfigData;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.LoginData;
import com.accenture.lincoln.data.VehicleManagerData;
import com.accenture.lincoln.model.AvdModel;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.PushModel;
import com.accenture.lincoln.model.RequestManager;
import com.accenture.lincoln.model.VehicleManager;
import com.accenture.lincoln.model.VehicleModel;
import com.accenture.lincoln.model.bean.request.BaseRequestBean;
import com.accenture.lincoln.model.bean.request.GetWeChatTokenRequestBean;
import com.accenture.lincoln.model.bean.request.LHTokenRequestBean;
import com.accenture.lincoln.model.bean.request.LoginRequestBean;
import com.accenture.lincoln.model.bean.response.AllVehicleStatusResponseBean;
import com.accenture.lincoln.model.bean.response.GetUserProfileResponseBean;
import com.accenture.lincoln.model.bean.response.GetVehicleDataResponseBean;
import com.accenture.lincoln.model.bean.response.GetWeChatTokenResponseBean;
import com.accenture.lincoln.model.bean.response.LHTokenResponseBean;
import com.accenture.lincoln.model.bean.response.LoginResponseBean;
import com.accenture.lincoln.model.bean.response.SocialMediaGetSMIDResponseBean;
import com.accenture.lincoln.model.manager.BaseRequest;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.model.manager.HttpHandler;
import com.accenture.lincoln.net.HttpCall.HttpCall;
import com.accenture.lincoln.util.ADBMobileTools;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.util.Util;
import com.lincoln.mlmchina.R;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: LoginActivity  登录界面
 */
public class LoginActivity extends HttpActivity implements HttpHandler.HttpWork {

	/**
	 * Login type codes stored in loginType and passed into LHTokenRequestBean and LoginData; the
	 * web fallback also sends one as the "SOCIAL_TYPE" extra.
	 */
	public final static int LOGIN_TYPE_NORMAL = 0;
	public final static int LOGIN_TYPE_QQ = 1;
	public final static int LOGIN_TYPE_WEIBO = 2;
	public final static int LOGIN_TYPE_WECHAT = 3;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult to pick the bind or
	 * web-login path.
	 */
	private static final int ACTION_LOGIN_BIND = 10;
	private static final int ACTION_LOGIN_WEB = 11;

	/**
	 * Intent extra key read from the result of the ACTION_LOGIN_WEB request to get the social
	 * access token.
	 */
	public static final String SOCIAL_LOGIN_TOKEN = "TOKEN";
	public static final String WECHAT_LOGIN_CODE = "WX_CODE";
	/**
	 * Static so it can be set without a reference to this activity; handleWeChatResp exchanges it
	 * for a token and then clears it.
	 */
	public static String WeChatRespCode = null; // 微信登陆后返回码

	/**
	 * Read asynchronously by dealResult and loginSuccess, so it must hold the right type before a
	 * token request is sent.
	 */
	private int loginType = LOGIN_TYPE_NORMAL;
	private EditText ed_username;
	private EditText ed_password;
	private TextView errorMessage;
	private LinearLayout nameErrorView;
	private TextView nameErrorMessage;
	private CheckBox checkBox;

	/**
	 * Kept from the loginSDN reply; its auth token is reused for the profile, vehicle and status
	 * requests, so those handlers depend on it having been set first.
	 */
	private LoginResponseBean loginSDKBean;
	private LHTokenResponseBean LHTokeBean;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		ed_username = (EditText) findViewById(R.id.edit_username);
		ed_password = (EditText) findViewById(R.id.edit_password);

		ed_password.setTypeface(Typeface.DEFAULT);
		ed_password.setTransformationMethod(new PasswordTransformationMethod());

		errorMessage = (TextView) findViewById(R.id.login_errorMessage);
		nameErrorView = (LinearLayout) findViewById(R.id.login_name_error);
		nameErrorMessage = (TextView) findViewById(R.id.login_name_errorText);
		checkBox = (CheckBox) findViewById(R.id.login_checkBox);

		// The prefilled name comes from the "username" extra, falling back to the last stored
		// login name when the extra is null or empty.
		String username = getIntent().getStringExtra(
				"username");
		if (username == null || username.length() == 0)
			username = AppData.getLatestLoginName();

		// A one-character name is not prefilled, since the test is length > 1; when a name is
		// filled, focus moves to the password field.
		if (username != null && username.length() > 1) {
			ed_username.setText(username);
			ed_password.requestFocus();
		}

		// The three social SDK clients are built once per activity and used later by onBtnClick
		// and onActivityResult.
		mTencent = Tencent.createInstance(AppConfigData.APP_ID_QQ,
				getApplicationContext());

		mWeiboSsoHandler = new SsoHandler(this, new AuthInfo(this,
				AppConfigData.APP_ID_WEIBO,
				"https://openapi.baidu.com/social/oauth/2.0/receiver", null));

		mWeChatAPI = WXAPIFactory.createWXAPI(this, AppConfigData.APP_ID_WECHAT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the WeChat button is disabled whenever the app is found
		// missing.
		if (!mWeChatAPI.isWXAppInstalled()) {
			findViewById(R.id.btn_wechat).setEnabled(false);
		}
		// The WeChat code is handled before the registration name, so a pending WeChat login
		// starts loading even when a name is also handed back.
		handleWeChatResp();
		handleRegBack();
	}

	/**
	 * Title: handleRegBack <br>
	 * Description: 处理注册页面返回的用户名
	 */
	private void handleRegBack() {
		// AppData.uName is a one-shot handoff; clearing it stops the same name from overwriting
		// the user's edits on the next resume.
		if (AppData.uName != null) {
			ed_username.setText(AppData.uName);
			ed_password.requestFocus();
			AppData.uName = null;
		}

	}

	/**
	 * Title: handleWeChatResp <br>
	 * Description: 登陆后处理微信code
	 */
	void handleWeChatResp() {
		// A non-empty code is exchanged for a token once and then set to null, so a later resume
		// does not resend it; the reply arrives in dealResult under "getWeChatToken".
		if (!TextUtils.isEmpty(WeChatRespCode)) {
			startLoading();
			RequestManager
					.getWeChatToken(
							this,
							new GetWeChatTokenRequestBean(
									AppConfigData.APP_ID_WECHAT, WeChatRespCode),
							new GetWeChatTokenResponseBean());
			WeChatRespCode = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		setViewTitle(R.string.global_labels_logIn);
	}

	/**
	 * Shared click handler for every button; old error text and red field backgrounds are cleared
	 * before any action runs.
	 */
	public void onBtnClick(View v) {
		cleanupError();

		switch (v.getId()) {
		// Checks run in order: required fields, name format, password, network, account lock; each
		// failure shows its message and returns before startLoading, so no loading state is left
		// open.
		case R.id.btn_login: {
			ADBMobileTools.trackAction("Log In", "Login_In_View");
			String name = ed_username.getText().toString();
			String psw = ed_password.getText().toString();

			// 必输判断
			if (0 != inputRequired(name, psw)) {
				// 设置错误信息
				errorMessage
						.setText(R.string.login_errorMessages_fieldsInvalid);
				errorMessage.setVisibility(View.VISIBLE);
				return;
			}
			// 格式判断
			String errorStr = checkUserName(name);
			// checkUserName returns null when the name is a valid email or mobile number.
			if (null != errorStr) {
				nameErrorMessage.setText(errorStr);
				nameErrorView.setVisibility(View.VISIBLE);
				return;
			}
			errorStr = checkPsw(psw);// 检验密码不为空
			if (null != errorStr) {
				errorMessage.setText(errorStr);
				errorMessage.setVisibility(View.VISIBLE);
				return;
			}

			// Set before the request so a failed reply is handled by the normal-login branch with
			// its failure counting.
			loginType = LOGIN_TYPE_NORMAL;
			
			if (!Util.checkStatus(this.getConManager())) {
				showErrorDialog(R.string.global_errorMessages_networkErrorMessage);
				return;
			}
			
			// 账户被锁定时不让登陆
			if (LoginModel.checkAccountLocked(name)) {
				errorMessage.setText(R.string.login_errorMessages_loginForbidden);
				errorMessage.setVisibility(View.VISIBLE);
				return;
			}

			// 登录
			LHTokenRequestBean request = new LHTokenRequestBean(name, psw);
			LHTokenResponseBean response = new LHTokenResponseBean();
			// Loading started here is ended by dealResult on a failure or by loginSuccess at the
			// end of the chain.
			startLoading();
			RequestManager.getAuthCode(this, request, response);
			break;
		}
		case R.id.btn_forgotPassword: // 转到忘记密码画面
			ADBMobileTools.trackAction("Forgot Password View",
					"Login_In_View");
			startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
		case R.id.btn_register:// 转到注册画面

			ADBMobileTools.trackAction("Register View", "Login_In_View");
			startActivity(new Intent(this, RegistrationActivity.class));
			break;
		case R.id.btn_QQ:// QQ登陆
		{

			ADBMobileTools.trackAction("QQ Log In", "Login_In_View");
			
			if (!Util.checkStatus(this.getConManager())) {
				showErrorDialog(R.string.global_errorMessages_networkErrorMessage);
				return;
			}

			// Set before the web fallback, so the "SOCIAL_TYPE" extra carries the QQ code and
			// onActivityResult's getSMID takes its QQ branch.
			loginType = LOGIN_TYPE_QQ;
			// 获取的数据在 qqLoginListener.onComplete()回调函数中
			// 未安装QQ时使用网页登陆
			if (!Util.isAPPInstalled(this,
					"com.tencent.mobileqq")) {
				// Without the QQ app the token comes back through onActivityResult under
				// ACTION_LOGIN_WEB instead of through this listener.
				startActivityForResult(new Intent(this,
						SocialMediaLoginActivity.class).putExtra(
						"SOCIAL_TYPE", loginType), ACTION_LOGIN_WEB);
				return;
			}
			// Kept in a field because onActivityResult forwards QQ results to it through
			// Tencent.onActivityResultData.
			qqLoginListener = new IUiListener() {
				public void onError(UiError arg0) {
					// no-op
				}

				public void onComplete(Object obj) {
					JSONObject temp = null;
					try {
						// A missing key throws JSONException, which is only printed; startLoading
						// comes after both reads, so no loading state is left running.
						temp = (JSONObject) obj;
						String qqToken = temp.getString("access_token");
						// The openid becomes the social media ID, which the profile handler later
						// uses as the user id when the profile has none.
						LoginModel.getLoginData().setSocialMediaID(temp
								.getString("openid"));

						startLoading();
						// The assertion carries the QQ token and the current time; the method name
						// "getSocialMediaLhToken" routes the reply into dealResult's token branch.
						LHTokenRequestBean request = new LHTokenRequestBean(
								loginType, LoginModel.getAssertion("qq",
										AppConfigData.APP_ID_QQ, qqToken,
										"qq.com", "a uniqueID",
										"urn:com:ibm:cloudidentity:social",
										new Date().getTime()));
						// 获取LHToken
						RequestManager.getLhToken(LoginActivity.this, request,
								new LHTokenResponseBean(),
								"getSocialMediaLhToken");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				public void onCancel() {
					// no-op
				}
			};
			mTencent.login(this, "get_user_info,add_t", qqLoginListener);
		}
			break;
		case R.id.btn_wechat:// 微信登陆

			ADBMobileTools.trackAction("WeChat Log In", "Login_In_View");
			
			if (!Util.checkStatus(this.getConManager())) {
				showErrorDialog(R.string.global_errorMessages_networkErrorMessage);
				return;
			}
			
			// Without WeChat installed, the store page for the WeChat app is opened and no login
			// starts.
			if (!mWeChatAPI.isWXAppInstalled()) {
				Intent it = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.tencent.mm"));
				startActivity(it);
				return;
			}
			// The auth code is not returned here; it reaches this activity only through
			// WeChatRespCode on the next onResume, and loginType becomes WECHAT only when that
			// token reply arrives.
			mWeChatAPI.registerApp(AppConfigData.APP_ID_WECHAT);
			SendAuth.Req wxReq = new SendAuth.Req();
			wxReq.scope = "snsapi_userinfo";
			wxReq.state = "none";
			mWeChatAPI.sendReq(wxReq);
			break;
		case R.id.btn_WeiBo: // 微博登陆
		{
			ADBMobileTools.trackAction("WeiBo Log In", "Login_In_View");
			
			if (!Util.checkStatus(this.getConManager())) {
				showErrorDialog(R.string.global_errorMessages_networkErrorMessage);
				return;
			}

			// Set before authorize so the callback's LHTokenRequestBean and later handlers see the
			// Weibo type.
			loginType = LOGIN_TYPE_WEIBO;
			
			mWeiboSsoHandler.authorize(new WeiboAuthListener() {
				public void onWeiboException(WeiboException arg0) {
					// no-op
				}

				public void onComplete(Bundle values) {
					Oauth2AccessToken mAccessToken = Oauth2AccessToken
							.parseAccessToken(values);
					// Only a valid session starts loading and requests a token; an invalid one
					// starts no request and shows nothing.
					if (mAccessToken.isSessionValid()) {
						startLoading();
						
						// The Weibo uid is stored as the social media ID before the token request,
						// matching the QQ and WeChat paths.
						LoginModel.getLoginData().setSocialMediaID(mAccessToken.getUid());
						
						String weiboToken = mAccessToken.getToken();
						// 获取 标凯认证令牌
						LHTokenRequestBean request = new LHTokenRequestBean(
								loginType, LoginModel.getAssertion("weibo",
										AppConfigData.APP_ID_WEIBO,
										weiboToken, "weibo.com",
										"a uniqueID",
										"urn:com:ibm:cloudidentity:social",
										new Date().getTime()));
						RequestManager.getLhToken(LoginActivity.this, request,
								new LHTokenResponseBean(),
								"getSocialMediaLhToken");

					} else {
						String code = values.getString("code");
						String message = "Weibo auth failed:";
						if (!TextUtils.isEmpty(code)) {
							message = message + "\nObtained the code: " + code;
						}
					}
				}

				public void onCancel() {
					//no-op
				}
			});
		}
			break;
		}
	}

	@Override
	public boolean dealResult(Message msg) {

		String errorStr;
		// When the base class handles the message and returns true, only the loading state is
		// ended here.
		if (super.dealResult(msg)) {
			endLoading();
		} else {
			// Every reply in the login chain arrives here and is routed by its method name string.
			BaseResponse baseResponse = ResponseHelper.getBaseResponse(msg);

			// 获取标凯认证令牌
			if ("getLhToken".equals(baseResponse.getMethodName())
					|| "getSocialMediaLhToken".equals(baseResponse
							.getMethodName())) {
				// The HTTP code picks success or failure; the body's own status is checked only in
				// later steps.
				switch (baseResponse.getReturnCode()) {
				case HttpURLConnection.HTTP_OK: // 成功
				{
					LHTokeBean = (LHTokenResponseBean) baseResponse
							.getObjResponse();

					// With a 200 reply but a null access token, nothing further is sent.
					String lhToken = LHTokeBean.getAccess_token();
					if (lhToken != null) {
						// A successful token clears the stored 400 failure count for the name
						// currently in the field.
						LoginModel.saveLogin400ErrorCount(ed_username.getText().toString(),  0);
						// 标凯token保存到Data
						LoginModel.getLoginData().setLhTokenBean(LHTokeBean);
						LoginModel.getLoginData().setLoginType(loginType);
						// 登陆到SDN,验证登陆信息(logIn)
						LoginRequestBean request = new LoginRequestBean(lhToken);
						LoginResponseBean response = new LoginResponseBean();
						// The token and login type are stored before calling loginSDN, because the
						// bind path in onActivityResult reuses this stored token.
						RequestManager.logInSDN(this, request, response);
					}
				}
					break;
					
				default: {
					// Only normal logins count failures; social logins get one generic message
					// whatever the code.
					if (LOGIN_TYPE_NORMAL == loginType) {
						if (baseResponse.getReturnCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
							String usrName = ed_username.getText().toString();
							int count = LoginModel.getLogin400ErrorCount(usrName);
							// A stored count of zero or less starts at 1; otherwise it goes up by
							// one, e.g. 7 becomes 8 and shows the forbidden message instead of the
							// wrong-login one.
							if (count <= 0) count = 1; else count++;
							
							Date now = new Date();
							// The failure time and count are saved per username together on each
							// 400 reply.
							LoginModel.saveLogin400ErrorDate(usrName, now.getTime());
							LoginModel.saveLogin400ErrorCount(usrName,  count);
							
							if (count >= 8) {
								errorMessage.setText(R.string.login_errorMessages_loginForbidden);
							} else {
								errorMessage.setText(R.string.login_errorMessages_wrongLogin);
							}
							
						} else {
							errorMessage.setText(R.string.login_errorMessages_internalError);
						}
						errorMessage.setVisibility(View.VISIBLE);
						endLoading();
					} else {
						errorMessage
								.setText(R.string.login_errorMessages_socialMediaTokenAccessLHFailed);
						errorMessage.setVisibility(View.VISIBLE);
						endLoading();
					}
				}
					break;

				}// switch
			} // 登陆到SDN,验证登陆信息(logIn)
			else if ("loginSDN".equals(baseResponse.getMethodName())) {
				switch (baseResponse.getReturnCode()) {
				case HttpURLConnection.HTTP_OK: // 成功
					loginSDKBean = (LoginResponseBean) baseResponse
							.getObjResponse();
					// Inside an HTTP 200 reply, the body status decides between success, wrong
					// login, binding or internal error.
					switch (loginSDKBean.getStatus()) {

					case 200: { // 登陆成功

						// 记住登录状态
						if (checkBox.isChecked()) {

							// Stores the current time as the last login date; the persistent flag
							// set here decides later in loginSuccess whether PIN setup is shown.
							Date expiredDate = new Date();
							LoginModel.getLoginData().setLastLoginDate(
									new Date(expiredDate.getTime()));
							LoginModel.getLoginData().setbPersistentLogin(true);
						} else
							LoginModel.getLoginData().setbPersistentLogin(false);

						// The login bean and logged-in flag are stored before device registration
						// and the profile request, which follow.
						LoginModel.getLoginData().setLoginBean(loginSDKBean);
						LoginModel.getLoginData().setLogin(true);
						// 注册设备
						PushModel.getInstence().registerDeviceAfterLogin();

						// 获取档案信息
						AvdModel avdModel = new AvdModel(httpHandler, this.getConManager());
						// Loading is left running through the profile, vehicle and status steps
						// that follow.
						avdModel.refreshProfileData(loginSDKBean.getAuthToken());
					}
						break;

					case 401: {
						// 错误显示
						errorStr = getResources().getString(
								R.string.login_errorMessages_wrongLogin);
						errorMessage.setText(errorStr);
						errorMessage.setVisibility(View.VISIBLE);
						endLoading();
					}
						break;

					case 312: { // 用户未与TCU绑定

						// Loading ends before the binding screen opens; the login flag stays false
						// until onActivityResult gets a bind result.
						endLoading();
						// 设置logindata
						LoginModel.getLoginData().setLoginBean(loginSDKBean);
						LoginModel.getLoginData().setLogin(false);
						Intent i = new Intent(this,
								RegistrationBindActivity.class);
						startActivityForResult(i, ACTION_LOGIN_BIND);
					}
						break;

					default: {
						// 错误显示
						errorStr = getResources().getString(
								R.string.login_errorMessages_internalError);
						errorMessage.setText(errorStr);
						errorMessage.setVisibility(View.VISIBLE);
						endLoading();
					}
						break;
					}
					break;
				// A non-200 HTTP reply to loginSDN shows the internal error without touching login
				// state.
				default:
					// 错误显示
					errorMessage.setText(R.string.login_errorMessages_internalError);
					errorMessage.setVisibility(View.VISIBLE);
					endLoading();
					break;
				}
			} else if ("getUserProfile".equals(baseResponse.getMethodName())) // 档案信息
			{
				// Every failure path, whether a bad HTTP code, a bad status or a null profile,
				// ends in one logout plus an error message.
				boolean isSvrOK = false;
				if (baseResponse.getReturnCode() == HttpURLConnection.HTTP_OK) {
					GetUserProfileResponseBean response = (GetUserProfileResponseBean) baseResponse
							.getObjResponse();
					if (response.getStatus() == 200
							&& response.getProfile() != null) {
						isSvrOK = true;
						AvdModel.setUserProfile(response
								.getProfile());
						
						// When the profile has no user id it takes the social media ID, which
						// stays unset for a normal login.
						if (AvdModel.getUserProfile().getUserId() == null) {
							AvdModel.
								getUserProfile().setUserId(
									LoginModel.getLoginData().getSocialMediaID());
						}
						
						// 获取车辆信息
						AvdModel avdModel = new AvdModel(httpHandler, this.getConManager());
						// Uses the auth token kept from the loginSDN step; the vehicle reply is
						// handled in the getVehicleData branch.
						avdModel.refreshVehicleData(loginSDKBean.getAuthToken());
					}
				}
				if (!isSvrOK) {
					LoginModel.doLogout();
					// 错误显示
					errorStr = getResources().getString(
							R.string.login_errorMessages_internalError);
					errorMessage.setText(errorStr);
					errorMessage.setVisibility(View.VISIBLE);
					endLoading();
				}
			}// 档案信息
			else if ("getVehicleData".equals(baseResponse.getMethodName())) // 车辆信息
			{
				boolean isSvrOK = false;
				if (baseResponse.getReturnCode() == HttpURLConnection.HTTP_OK) {
					GetVehicleDataResponseBean responseBean = (GetVehicleDataResponseBean) baseResponse
							.getObjResponse();
					if (responseBean.getStatus() == 200) {
						// 车辆数据
						isSvrOK = true;

						// The vehicle list is stored before the size check, so an empty list is
						// stored too.
						AvdModel.updateVehiclesInfo(responseBean
								.getVehicles().get$values());

						// With zero vehicles the status request is skipped and login finishes at
						// once.
						if (responseBean.getVehicles().get$values().size() > 0) {
							AvdModel vModel = new AvdModel(httpHandler, this.getConManager());
							vModel.getAllVehicleStatus(loginSDKBean
									.getAuthToken());
						} else {
							loginSuccess();
						}

					}
				}
				if (!isSvrOK) {
					LoginModel.doLogout();
					// 错误显示
					errorStr = getResources().getString(
							R.string.login_errorMessages_internalError);
					errorMessage.setText(errorStr);
					errorMessage.setVisibility(View.VISIBLE);
					endLoading();
				}
			} // 车辆数据
			else if ("getAllVehicleStatus".equals(baseResponse.getMethodName())) {
				// This step never blocks login: a server or HTTP failure only shows a toast, and
				// loginSuccess runs in every case.
				if (baseResponse.getReturnCode() == HttpURLConnection.HTTP_OK) {
					AllVehicleStatusResponseBean respBean = (AllVehicleStatusResponseBean) baseResponse
							.getObjResponse();
					if (respBean.getStatus() == 200) {

						if (respBean.getVehiclestatus() != null) {
							
							// The vehicle map is cleared and rebuilt from the current vehicle
							// list, keyed by VIN, each entry wrapped in a VehicleManager.
							VehicleManagerData.getTcuVehicle().clear();
							AvdModel
									.updateVehiclesStatus(respBean
											.getVehiclestatus().get$values());

							Iterator<VehicleModel> vehicle = AvdModel
									.getVehicles().listIterator();
							while (vehicle.hasNext()) {
								VehicleModel vehicleModel = vehicle.next();
								VehicleManager vehicleMgr = new VehicleManager(
										vehicleModel);
								VehicleManagerData.getTcuVehicle().put(
										vehicleModel.getVin(),
										vehicleMgr);

							}
						}

					} else {
						AppData.getInstance().toast(
								"get all vehicle status error , server error!");
					}
				} else {
					AppData.getInstance().toast(
							"get all vehicle status error , resp error!");
				}

				loginSuccess();

			}// 所有车辆状态
			else // 获取QQ用户ID
			if ("getQQSMID".equals(baseResponse.getMethodName())) {
				// Reply to getSMID's QQ request from the web login path; only a non-null openid
				// replaces the social media ID.
				SocialMediaGetSMIDResponseBean response = (SocialMediaGetSMIDResponseBean) baseResponse
						.getObjResponse();
				// 获取的用户ID
				if (response.getOpenid() != null) {
					// 社交媒体用户 ID
					LoginModel.getLoginData().setSocialMediaID(response.getOpenid());
				}

			}// 获取QQ ID
				// WeiBo
			else if ("getWeiBoSMID".equals(baseResponse.getMethodName())) {
				// Reply to getSMID's Weibo request; only a non-null uid replaces the social media
				// ID.
				SocialMediaGetSMIDResponseBean response = (SocialMediaGetSMIDResponseBean) baseResponse
						.getObjResponse();
				// 获取的用户ID
				if (response.getUid() != null) {
					// 社交媒体用户 ID
					LoginModel.getLoginData().setSocialMediaID(response.getUid());
					
				}
			} // WeiBo
				// WeChat
			else if ("getWeChatToken".equals(baseResponse.getMethodName())) {
				GetWeChatTokenResponseBean response = (GetWeChatTokenResponseBean) baseResponse
						.getObjResponse();
				// Without an access token loading just ends, with no error message.
				if (response.getAccess_token() != null) {

					// loginType is set only here for WeChat, because the button handler sends only
					// the auth request.
					loginType = LOGIN_TYPE_WECHAT;
					// 社交媒体用户 ID
					LoginModel.getLoginData().setSocialMediaID(response.getOpenid());
					String weChatToken = response.getAccess_token();
					// 获取 标凯认证令牌
					LHTokenRequestBean request = new LHTokenRequestBean(
							loginType, LoginModel.getAssertion("wechat",
									AppConfigData.APP_ID_WECHAT,
									weChatToken, "wechat.com",
									"a uniqueID",
									"urn:com:ibm:cloudidentity:social",
									new Date().getTime(), response
											.getOpenid()));
					// The assertion also carries the openid; the reply goes through the same token
					// branch as the other social logins.
					RequestManager.getLhToken(this, request,
							new LHTokenResponseBean(),
							"getSocialMediaLhToken");
				} else
					endLoading();
			} // WeChat
		}
		// Always reports the message as handled, whether or not the method name matched a branch.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// 11101: QQ登陆的请求码
		if (requestCode == 11101 && qqLoginListener != null) {
			// QQ results go to the listener stored by the QQ button, which then requests the
			// token.
			Tencent.onActivityResultData(requestCode, resultCode, data,
					qqLoginListener);
		} else if (requestCode == ACTION_LOGIN_BIND) {

			endLoading();
			// The binding screen reports success with HTTP_OK as its result code; login is retried
			// with the stored token and the reply goes through the loginSDN branch again.
			if (resultCode == HttpURLConnection.HTTP_OK) { // 绑定成功
				// 重新登陆登陆到sdn
				startLoading();
				LoginRequestBean request = new LoginRequestBean(LoginModel
						.getLoginData().getLhTokenBean().getAccess_token());
				LoginResponseBean response = new LoginResponseBean();
				RequestManager.logInSDN(this, request, response);
			} else if (resultCode == 317 || resultCode == RESULT_CANCELED) {
				// On result 317 or a cancel, this screen closes instead of staying on the login
				// form.
				finish();
			}
		} else if (requestCode == ACTION_LOGIN_WEB && data != null &&
					data.getStringExtra(SOCIAL_LOGIN_TOKEN) != null) {

			// Both requests are sent together: getSMID fills the social media ID while the token
			// request, built with the QQ values, runs in parallel.
			startLoading();
			getSMID(loginType, data.getStringExtra(SOCIAL_LOGIN_TOKEN));
			LHTokenRequestBean request = new LHTokenRequestBean(loginType, LoginModel.getAssertion("qq",
					AppConfigData.APP_ID_QQ,  data.getStringExtra(SOCIAL_LOGIN_TOKEN),
							"qq.com", "a uniqueID", "urn:com:ibm:cloudidentity:social",
							new Date().getTime()));
			RequestManager.getLhToken(LoginActivity.this, request,
									new LHTokenResponseBean(),
									"getSocialMediaLhToken");
			
		} else if (mWeiboSsoHandler != null) {
			// Any other request code goes to the Weibo handler so its SSO flow can finish and call
			// the authorize listener.
			mWeiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// pin code cancel
		if (intent.getStringExtra("PIN_CODE_CANCEL") != null) {
			ed_username.setText(null);
			ed_username.requestFocus();
			ed_password.setText(null);
			checkBox.setChecked(false);
		}

	}

	/**
	 * Title: loginSuccess <br>
	 * Description: 登陆成功
	 */
	private void loginSuccess() {
		// 保存最近用户名和密码
		AppData.setLatestLoginName(ed_username.getText().toString());
		// The last name and password are written to AppData and saved before any screen change.
		AppData.setLatestLoginPassword(ed_password.getText().toString());
		AppData.getInstance().AppDataSave();
		LoginData loginData = LoginModel.getLoginData();
		
		// Clears any previous PIN before the PIN screen may set a new one.
		loginData.setPinCode(null);
		endLoading();

		Util.startRefreshTokenAlarm();
		
		// 普通账号记住登录时，设置Pin码
		if (loginData.isbPersistentLogin() && loginType == LOGIN_TYPE_NORMAL) {
			// Only a remembered normal login goes to the PIN screen with "init" set; social logins
			// and unremembered ones return RESULT_OK and close.
			Intent i = new Intent(this, PinCodeActivity.class);
			i.putExtra("init", true);
			startActivity(i);
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	/************************* 格式检验 ************************/
	// 检验用户名
	private String checkUserName(String name) {
		// Returns null when the name is a valid email or mobile number, otherwise a message
		// string; null input gives the fields-invalid message.
		String errorStr = null;

		if (name == null) {
			errorStr = getResources().getString(
					R.string.login_errorMessages_fieldsInvalid);
		} else {
			if (!Util.isEmail(name) && !Util.isMobile(name)) {
				// 输入用户名格式不正确
				errorStr = this.getResources().getString(
						R.string.login_errorMessages_invalidUsername);
			}
		}

		return errorStr;
	}

	// 检验密码
	private String checkPsw(String psw) {
		// Gives an error only for null; an empty password has already been rejected by
		// inputRequired.
		String errorStr = null;

		if(psw == null) {
			// 输入错误
			errorStr = getResources().getString(
					R.string.login_errorMessages_fieldsInvalid);
		}
		

		return errorStr;
	}

	// 必输项
	private int inputRequired(String name, String psw) {
		// Returns how many required fields are empty, from 0 to 2, and turns each empty field's
		// background red; e.g. both empty gives 2.
		int count = 0;

		// 用户名必输
		if (name == null || name.length() == 0) {
			count++;
			ed_username.setBackgroundResource(R.drawable.input_error_background);
		}

		// 密码必输
		if (psw == null || psw.length() == 0) {
			count++;
			ed_password.setBackgroundResource(R.drawable.input_error_background);
		}

		return count;
	}

	/**
	 * Hides both error views and resets both input backgrounds before each click is handled.
	 */
	private void cleanupError() {
		nameErrorView.setVisibility(View.GONE);
		errorMessage.setVisibility(View.INVISIBLE);
		ed_username
				.setBackgroundResource(R.drawable.input_background);
		ed_password
				.setBackgroundResource(R.drawable.input_background);
	}

	// 获取QQ, WeiBo当前用户ID
	private void getSMID(int type, String token) {
		// Asks the social service who owns the token; QQ uses GET and Weibo uses POST, and the
		// replies come back under "getQQSMID" or "getWeiBoSMID".
		if (type == LOGIN_TYPE_QQ) {
			BaseRequest baseRequest = new BaseRequest("getQQSMID",
					new BaseRequestBean(),
					new SocialMediaGetSMIDResponseBean());
			String url = "https://graph.qq.com/oauth2.0/me?access_token="
					+ token;
			baseRequest.setUrl(url);
			baseRequest.doGet(getHttpHandler(), connMgr, HttpCall.REQUEST_DATA_NONE);
		} else if (type == LOGIN_TYPE_WEIBO) {
			BaseRequest baseRequest = new BaseRequest("getWeiBoSMID",
					new BaseRequestBean(),
					new SocialMediaGetSMIDResponseBean());
			String url = "https://api.weibo.com/oauth2/get_token_info?access_token="
					+ token;
			baseRequest.setUrl(url);
			baseRequest.doPost(getHttpHandler(), connMgr, HttpCall.REQUEST_DATA_NONE);
		}
	}

	/**
	 * SDK clients and the QQ listener, created in onCreate and onBtnClick and used again in
	 * onActivityResult.
	 */
	private Tencent mTencent; // QQ
	private IUiListener qqLoginListener; // QQ Listener
	private SsoHandler mWeiboSsoHandler; // 微博
	private IWXAPI mWeChatAPI; // 微信

}
