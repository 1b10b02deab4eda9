/*
 * Builds the request beans for account operations: security question check and lookup, password
 * changes by question, token or old password, and profile updates. Each bean goes to
 * RequestManager together with an empty response bean and the caller's HttpWork. Profile updates
 * combine values with the profile stored in AppData, the login auth token and the stored
 * lighthouse access token, and always send country "CHN" and time zone "ASIA_SHANGHAI".
 * getErrorCode turns an inner status into a message string id. Every method is static except the
 * profile-merging updateCustomerProfile, which needs an instance.
 */
package com.accenture.lincoln.model.manager;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.RequestManager;
import com.accenture.lincoln.model.UserProfile;
import com.accenture.lincoln.model.bean.request.ChangePasswordRequestBean;
import com.accenture.lincoln.model.bean.request.ChangePasswordWithSecurityQuestionRequestBean;
import com.accenture.lincoln.model.bean.request.ChangePasswordWithTokenRequestBean;
import com.accenture.lincoln.model.bean.request.CheckSecurityQuestionRequestBean;
import com.accenture.lincoln.model.bean.request.UpdateUserProfileRequestBean;
import com.accenture.lincoln.model.bean.response.BaseResponseBean;
import com.accenture.lincoln.model.bean.response.GetAllSecurityQuestionResponseBean;
import com.lincoln.mlmchina.R;

public class UserAccountManager {

	/**
	 * Sends the user id, question id and answer; the response needs only the base status fields.
	 */
	public static void checkSecurityQuestion(HttpHandler.HttpWork context, String userId, int securityQuestionId, String answer) {
  
		CheckSecurityQuestionRequestBean reqBean = new CheckSecurityQuestionRequestBean();
		reqBean.setUserId(userId);
		reqBean.setSecurityQuestionId(securityQuestionId);
		reqBean.setAnswer(answer);
		
		BaseResponseBean bean = new BaseResponseBean();
		RequestManager.checkSecurityQuestion(context, reqBean, bean);
		
	}

	/**
	 * Asks for the user's questions in the current app language, to be filled into a
	 * GetAllSecurityQuestionResponseBean.
	 */
	public static void getSecurityQuestion(HttpHandler.HttpWork context, String userId) {
		GetAllSecurityQuestionResponseBean bean = new GetAllSecurityQuestionResponseBean();
		RequestManager.getUserSecurityQuestion(context, userId, AppData.getLang(), bean);
  	}

	/**
	 * Returns a string resource id, with 0 meaning nothing to show. For example, 200 gives 0, 312
	 * gives the forgot-password 312 message, and 500 or any other code gives the service error
	 * message.
	 */
	public static int getErrorCode(int retCode) { 
		int messageId = 0;
		
		switch (retCode) {
		case 200:
			// success
			break;
		case 312:
			messageId = R.string.registration_errorMessages_forgotPassword312;
			break;
		case 500:
		default:
			messageId = R.string.global_errorMessages_serviceErrorMessage;
		}
		return messageId;
	}
	
	/**
	 * User id, question id, answer and new password all go through the bean's constructor.
	 */
	public static void changePasswordWithQuestion(HttpHandler.HttpWork context, String userId, int securityQuestionId, String answer, String newPassword) {

		ChangePasswordWithSecurityQuestionRequestBean reqBean = 
				new ChangePasswordWithSecurityQuestionRequestBean(userId, securityQuestionId, answer, newPassword);
		
		BaseResponseBean bean = new BaseResponseBean();
		RequestManager.changePasswordWithSecurityQuestion(context, reqBean, bean);
	}

	/**
	 * No request or response bean is built here; only the user id string is passed on.
	 */
	public static void requestPasswordToken(HttpHandler.HttpWork context, String userIdStr) {
		RequestManager.requestPasswordToken(context, userIdStr);
	}
	
	/**
	 * Sends the token with the new password for the given user id.
	 */
	public static void changePasswordWithToken(HttpHandler.HttpWork context, String userIdStr, String token, String passwordStr) {
		
		ChangePasswordWithTokenRequestBean reqBean = 
				new ChangePasswordWithTokenRequestBean(userIdStr, token, passwordStr);
		
		BaseResponseBean bean = new BaseResponseBean();
		RequestManager.changePasswordWithToken(context, reqBean, bean);
	}

	/**
	 * Only the names and title come from the arguments. Email, phone, marketing flag and distance
	 * unit are copied from the stored profile, so the profile, the login data and its token bean
	 * must all be present.
	 */
	public static void updateCustomerProfile(HttpHandler.HttpWork context, String firstNameStr, String lastNameStr, String selectTitle) {
		
		// Stored profile that supplies every field the arguments do not.
		UserProfile profile = AppData.getInstance().getData().getAvdData().getProfile();
		
		UpdateUserProfileRequestBean reqBean = new UpdateUserProfileRequestBean();
		reqBean.setAuthToken(LoginModel.getAuthToken());
		reqBean.setCountry("CHN");
		reqBean.setEmail(profile.getEmail());
		reqBean.setFirstName(firstNameStr);
		reqBean.setLanguage(AppData.getLang());
		reqBean.setLastName(lastNameStr);
		reqBean.setLighthouseToken(AppData.getInstance().getData().getLoginData().getLhTokenBean().getAccess_token());
		reqBean.setPhoneNumber(profile.getPhoneNumber());
		reqBean.setSendMarketingEmails(profile.getSendMarketingEmails());
		reqBean.setTimeZone("ASIA_SHANGHAI");
		reqBean.setTitle(selectTitle);
		reqBean.setUomDistance(profile.getUomDistance());
		
		BaseResponseBean bean = new BaseResponseBean();
		RequestManager.updateUserProfile(context, reqBean, bean);
		 
	}
	
	/**
	 * Email, first name, last name, phone and title each take the argument's value when non-null,
	 * and otherwise the stored value. For example, a profile with only a title set changes the
	 * title and resends everything else unchanged. An empty string is non-null, so it replaces the
	 * stored value.
	 */
	public void updateCustomerProfile(HttpHandler.HttpWork context, UserProfile profile) {
		
		UserProfile currentProfile = AppData.getInstance().getData().getAvdData().getProfile();
		
		UpdateUserProfileRequestBean reqBean = new UpdateUserProfileRequestBean();
		reqBean.setAuthToken(LoginModel.getAuthToken());
		reqBean.setCountry("CHN");
		if (profile.getEmail() == null) {
			reqBean.setEmail(currentProfile.getEmail());
		}
		else {
			reqBean.setEmail(profile.getEmail());
		}
		
		if (profile.getFirstName() == null) {
			reqBean.setFirstName(currentProfile.getFirstName());
		}
		else {
			reqBean.setFirstName(profile.getFirstName());
		}
		reqBean.setLanguage(AppData.getLang());
		if (profile.getLastName() == null) {
			reqBean.setLastName(currentProfile.getLastName());
		}
		else {
			reqBean.setLastName(profile.getLastName());
		}
		reqBean.setLighthouseToken(AppData.getInstance().getData().getLoginData().getLhTokenBean().getAccess_token());
		if (profile.getPhoneNumber() == null) {
			reqBean.setPhoneNumber(currentProfile.getPhoneNumber());
		}
		else {
			reqBean.setPhoneNumber(profile.getPhoneNumber());
		}
		// The marketing flag and distance unit always come from the stored profile; the argument's
		// values for them are not read.
		reqBean.setSendMarketingEmails(currentProfile.getSendMarketingEmails());
		reqBean.setTimeZone("ASIA_SHANGHAI");
		if (profile.getTitle() == null) {
			reqBean.setTitle(currentProfile.getTitle());
		}
		else {
			reqBean.setTitle(profile.getTitle());
		}
		reqBean.setUomDistance(currentProfile.getUomDistance());
		
		BaseResponseBean bean = new BaseResponseBean();
		RequestManager.updateUserProfile(context, reqBean, bean);
		 
	}
 
	/**
	 * The only password change here that attaches the login auth token; the question and token
	 * variants rely on the answer or the token instead.
	 */
	public static void changePassword(HttpHandler.HttpWork context, String oldPassStr, String newPassStr) {
		
		ChangePasswordRequestBean reqBean = new ChangePasswordRequestBean(oldPassStr, newPassStr);
		reqBean.setAuthToken(LoginModel.getAuthToken());
		BaseResponseBean bean = new BaseResponseBean();
		RequestManager.changePassword(context, reqBean, bean);
	}

}
