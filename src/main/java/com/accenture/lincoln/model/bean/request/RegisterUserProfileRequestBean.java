package com.accenture.lincoln.model.bean.request;

import com.accenture.lincoln.model.SecurityQuestionAndAnswer;

import java.util.ArrayList;

/**
 * New account, or the profile of a social-media user being bound, sent as a JSON body: field
 * names are the keys, and fields left null are not sent. The profile fields are those of a
 * profile update.
 */
public class RegisterUserProfileRequestBean extends UpdateUserProfileRequestBean {
	private String userId;
	private String password;
	private String deviceId;
	private String versionNumber;
	private String termsVersion;
	private ArrayList<SecurityQuestionAndAnswer> securityQuestions;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	public void setTermsVersion(String termsVersion) {
		this.termsVersion = termsVersion;
	}

	public void setSecurityQuestions(ArrayList<SecurityQuestionAndAnswer> securityQuestions) {
		this.securityQuestions = securityQuestions;
	}
}
