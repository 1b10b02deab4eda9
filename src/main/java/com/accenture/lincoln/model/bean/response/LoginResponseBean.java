package com.accenture.lincoln.model.bean.response;

/**
 * SDN session: authToken goes out as the auth-token header of later calls.
 */
public class LoginResponseBean extends BaseResponseBean {

	private String authToken;
	private String firstName;
	private String lastName;
	private String email;

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}
}
