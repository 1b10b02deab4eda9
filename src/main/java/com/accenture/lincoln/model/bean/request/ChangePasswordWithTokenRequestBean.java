package com.accenture.lincoln.model.bean.request;

/**
 * Forgot-password reset with the security code the user received, sent as a JSON body.
 */
public class ChangePasswordWithTokenRequestBean extends BaseRequestBean {
	private String userId;
	private String token;
	private String password;

	public ChangePasswordWithTokenRequestBean(String userId, String token, String password) {
		this.userId = userId;
		this.token = token;
		this.password = password;
	}
}
