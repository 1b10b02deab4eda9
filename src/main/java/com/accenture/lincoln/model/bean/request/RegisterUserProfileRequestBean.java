package com.accenture.lincoln.model.bean.request;

import com.accenture.lincoln.model.SecurityQuestionAndAnswer;

import java.util.ArrayList;

/**
 * New account, or the profile of a social-media user being bound, sent as a JSON body: field
 * names are the keys, and fields left null are not sent.
 */
public class RegisterUserProfileRequestBean extends BaseRequestBean {
	private String userId;
	private String password;
	private String firstName;
	private String lastName;
	private String title;
	private String email;
	private String phoneNumber;
	private String deviceId;
	private int sendMarketingEmails;
	private String language;
	private String uomDistance;
	private String versionNumber;
	private String termsVersion;
	private String lighthouseToken;
	private ArrayList<SecurityQuestionAndAnswer> securityQuestions;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setSendMarketingEmails(int sendMarketingEmails) {
		this.sendMarketingEmails = sendMarketingEmails;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setUomDistance(String uomDistance) {
		this.uomDistance = uomDistance;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	public void setTermsVersion(String termsVersion) {
		this.termsVersion = termsVersion;
	}

	public void setLighthouseToken(String lighthouseToken) {
		this.lighthouseToken = lighthouseToken;
	}

	public void setSecurityQuestions(ArrayList<SecurityQuestionAndAnswer> securityQuestions) {
		this.securityQuestions = securityQuestions;
	}
}
