/*
 * Collects the fields of a profile update through setters and has no getters, so the values leave
 * the object only when its fields are serialized into the JSON body.
 * RegisterUserProfileRequestBean inherits all of these fields for a new account.
 */
package com.accenture.lincoln.model.bean.request;

/**
 * Profile update of the signed-in user, sent as a JSON body: field names are the keys.
 */
public class UpdateUserProfileRequestBean extends BaseRequestBean {
	private String country;
	private String timeZone;
	private String firstName;
	private String lastName;
	private String title;
	private String email;
	private String phoneNumber;
	/**
	 * As a primitive int this field cannot stay null, so it holds 0 whenever
	 * setSendMarketingEmails is never called. Unlike the String fields, it is therefore always
	 * present in the serialized body.
	 */
	private int sendMarketingEmails;
	private String language;
	private String uomDistance;
	private String lighthouseToken;

	public void setCountry(String country) {
		this.country = country;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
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

	public void setSendMarketingEmails(int sendMarketingEmails) {
		this.sendMarketingEmails = sendMarketingEmails;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setUomDistance(String uomDistance) {
		this.uomDistance = uomDistance;
	}

	public void setLighthouseToken(String lighthouseToken) {
		this.lighthouseToken = lighthouseToken;
	}
}
