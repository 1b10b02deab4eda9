/*
 * Drives user registration and reports each outcome to a ManagerContext through callBack. The
 * caller stores RegistrationData with setRegData, then calls isUserExist to check the username or
 * registerUserProfile to send the full profile. Each of these stores the context, binds a new
 * HttpHandler to this manager and sends the request through RequestManager, or reports failure at
 * once when no username is set. dealResult receives the finished call, picks the operation from
 * the response's method name and maps the HTTP return code and inner status to a result code and a
 * message string id.
 */
package com.accenture.lincoln.model.manager;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.ManagerContext;
import com.accenture.lincoln.model.RegistrationData;
import com.accenture.lincoln.model.RequestManager;
import com.accenture.lincoln.model.SecurityQuestionAndAnswer;
import com.accenture.lincoln.model.bean.request.RegisterUserProfileRequestBean;
import com.accenture.lincoln.model.bean.response.BaseResponseBean;
import com.accenture.lincoln.model.bean.response.RegistrationCheckUsernameResponseBean;
import com.accenture.lincoln.net.HttpCall.ErrorDetail;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.util.Util;
import com.lincoln.mlmchina.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class RegistrationManager implements HttpHandler.HttpWork {
	
	/**
	 * Operation ids passed as the first callBack argument so the context can tell the two results
	 * apart.
	 */
	public static final int CheckUsername = 0;
	public static final int RegisterUserProfile = 1;
	
	private RegistrationData regData;
	protected HttpHandler httpHandler; 
	private ManagerContext baseContext; 
	
	public RegistrationManager() {}

	public void isUserExist(ManagerContext context) {
		baseContext = context;
		// Replaces any earlier handler; the handler holds this manager only through a soft
		// reference.
		httpHandler = new HttpHandler(this);
		
		if (regData != null && regData.getRegisterUsername() != null) {
			RegistrationCheckUsernameResponseBean respBean = new RegistrationCheckUsernameResponseBean();
			RequestManager.checkUsername(this, respBean, regData.getRegisterUsername());
		}
		else {
			// No request is made; the username counts as unavailable, with message id 0.
			baseContext.callBack(CheckUsername, false, 0);
		}
	}
	
	public void registerUserProfile(ManagerContext context) {
		baseContext = context;
		httpHandler = new HttpHandler(this);
		
		if (regData != null && regData.getRegisterUsername() != null) {
			// register user profile
			RegisterUserProfileRequestBean reqBean = new RegisterUserProfileRequestBean();
			reqBean.setUserId(regData.getRegisterUsername());
			reqBean.setPassword(regData.getRegisterPassword());
			reqBean.setFirstName(regData.getRegisterFirstname());
			reqBean.setLastName(regData.getRegisterLastname());
			reqBean.setTitle(regData.getRegisterTitle());
			reqBean.setDeviceId(AppData.getInstance().getDeviceUniqueId());
			// true sends 1 and false sends 0.
			reqBean.setSendMarketingEmails(regData.getRegisterReceiveEmails() == true ? 1 : 0);
			reqBean.setLanguage(AppData.getLang()); // register language
			
			// Only the exact string "mi" selects "MI"; every other unit value sends "KM".
			if (AppData.getUnit().equals("mi")) {
				reqBean.setUomDistance("MI"); // register unit of distance
			}
			else {
				reqBean.setUomDistance("KM"); // register unit of distance
			}

			// Both version fields get the same agreed terms version.
			reqBean.setVersionNumber(AppData.getTocAgreedVersion()); // version number configured in the appdata
			reqBean.setTermsVersion(AppData.getTocAgreedVersion());
			
			// The username fills exactly one of phone number or email, depending on Util.isMobile.
			if (Util.isMobile(regData.getRegisterUsername())) {
				reqBean.setPhoneNumber(regData.getRegisterUsername());
			}
			else {
				reqBean.setEmail(regData.getRegisterUsername());
			}
			
			ArrayList<SecurityQuestionAndAnswer> list = new ArrayList<SecurityQuestionAndAnswer>();
			if (regData.getQuestionData() != null) {
				// limit one security question and answer
				SecurityQuestionAndAnswer question = new SecurityQuestionAndAnswer(regData.getQuestionData().getId(), regData.getQuestionData().getText(), regData.getAnswerText());
				list.add(question);
			}
			// Always set: empty when no question was chosen, otherwise one entry.
			reqBean.setSecurityQuestions(list);
			
			// A plain BaseResponseBean is enough because dealResult reads only its status.
			BaseResponseBean respBean = new BaseResponseBean(); 
			RequestManager.registerUserProfile(this, reqBean, respBean);
		}
		else {
			// No request is sent; reports result code 0 with the general registration error
			// message.
			baseContext.callBack(RegisterUserProfile, 0, R.string.registration_errorMessages_registrationGeneralErrorMessage);
		}
	}
	
	@Override
	public boolean dealResult(Message msg) {
		BaseResponse baseResponse = ResponseHelper.getBaseResponse(msg);
		
		// Transport-level success; for registration the inner status is checked separately below.
		if (baseResponse.getReturnCode() == HttpURLConnection.HTTP_OK) { 
			// In this branch only "checkUsername" and "registerUserProfile" produce a callback;
			// any other method name gets none.
			if (baseResponse.getMethodName().equals("checkUsername")) {
				// The cast expects the parsed response to be the check-username bean type.
				RegistrationCheckUsernameResponseBean respBean = (RegistrationCheckUsernameResponseBean)baseResponse.objResponse;
				
				if (respBean.isAvailable()) {
					// no existing user profile with the username
					baseContext.callBack(CheckUsername, true, 0);
				}
				else {
					// already existing user profile with the username
					baseContext.callBack(CheckUsername, false, 0);
				}
			}
			else if (baseResponse.getMethodName().equals("registerUserProfile")) {
				// check inner code
				int retCode = ((BaseResponseBean) baseResponse.getObjResponse()).getStatus();
				// 200 and 316 both report success as 200. For example, status 316 gives
				// callBack(RegisterUserProfile, 200, registrationOK), and 317 keeps its own code
				// and message. Any other status reports 500.
				switch (retCode) {
				case 200:
				case 316:
					// success
					baseContext.callBack(RegisterUserProfile, 200, R.string.registration_messages_registrationOK);
					break;
				case 317:
					// http success, inner failed.
					// user profile is not completely set up
					baseContext.callBack(RegisterUserProfile, 317, R.string.registration_errorMessages_FillUserProfileFailed);
					break;
				default:
					baseContext.callBack(RegisterUserProfile, 500, R.string.registration_errorMessages_registrationGeneralErrorMessage);
					break;
				}
			}
		}
		else {
			// 0 means no message chosen yet.
			int messageId = 0;
			
			// return code 1: network error, detailed by the error code
			if (baseResponse.getReturnCode() == 1) {
				ErrorDetail error = baseResponse.getErrorDetail();
				
				if (error.getErrorCode() == ErrorDetail.ERROR_NO_NETWORK_CODE) {
					messageId = R.string.global_errorMessages_networkErrorMessage;
				}
				else if (error.getErrorCode() == ErrorDetail.ERROR_TIMEOUT_CODE) {
					messageId = R.string.global_errorMessages_serviceAjaxTimeoutMessage;
				}
				else {
					messageId = R.string.global_errorMessages_serviceErrorMessage;
				}
			}
			// Any other failing return code, for example 404, leaves 0 and falls back to the
			// service error message.
			if (messageId == 0) {
				messageId = R.string.global_errorMessages_serviceErrorMessage;
			}
				
			// Every method name other than "checkUsername" is reported as a registration failure
			// with 500.
			if (baseResponse.getMethodName().equals("checkUsername")) {
				baseContext.callBack(CheckUsername, false, messageId);
			}
			else {
				baseContext.callBack(RegisterUserProfile, 500, messageId);
			}
		}
		
		// Always true, for success and failure alike.
		return true;
	}


	@Override
	public Handler getHttpHandler() {
		return httpHandler;
	}

	@Override
	public ConnectivityManager getConManager() {
		// baseContext is set only by isUserExist or registerUserProfile, so this works only after
		// one of them has run.
		return baseContext.getConManager();
	}

	public RegistrationData getRegData() {
		return regData;
	}

	/**
	 * Must be called before isUserExist or registerUserProfile, or both report failure without
	 * sending anything.
	 */
	public void setRegData(RegistrationData regData) {
		this.regData = regData;
	}

}
