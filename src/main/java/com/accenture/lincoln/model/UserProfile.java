package com.accenture.lincoln.model;

/**
 * The signed-in user's profile from the server. userId is the login name (phone number, e-mail
 * or social id) and names the user's own files and stored keys.
 */
public class UserProfile {
	private String userId;
	private String title;
	private String firstName;
	private String lastName;
	private String email;
	private String phoneNumber;
	private int sendMarketingEmails;
	private String uomDistance;
	private String lastUpdatedDate;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public int getSendMarketingEmails() {
		return sendMarketingEmails;
	}

	public String getUomDistance() {
		return uomDistance;
	}

	public String getLastUpdatedDate() {
		return lastUpdatedDate;
	}
}
