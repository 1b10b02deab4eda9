package com.accenture.lincoln.data;

import java.io.Serializable;

/**
 * <p>
 * Class for holding the Account data for the application and the user currently
 * logged in.
 * </p>
 */
public class UserDataInterface implements Serializable {
	/**
	 * Both parts start as empty objects, so the getters return non-null values until a setter is
	 * given null.
	 */
	private AvdData avdData = new AvdData();
	private LoginData loginData = new LoginData();

	public AvdData getAvdData() {
		return avdData;
	}

	public void setAvdData(AvdData avdData) {
		this.avdData = avdData;
	}

	public LoginData getLoginData() {
		return loginData;
	}

	public void setLoginData(LoginData loginData) {
		this.loginData = loginData;
	}
}
