package com.accenture.lincoln.model.bean.request;

/**
 * Logged-in password change, sent as a JSON body: field names are the keys.
 */
public class ChangePasswordRequestBean extends BaseRequestBean {
	private String oldPassword;
	private String newPassword;

	public ChangePasswordRequestBean(String oldPassword, String newPassword) {
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}
}
