package com.accenture.lincoln.model.bean.response;

/**
 * available is true when no account uses the user name yet.
 */
public class RegistrationCheckUsernameResponseBean extends BaseResponseBean {

	private boolean available;

	public boolean isAvailable() {
		return available;
	}
}
