/*
 * Request carrying a user id; the auth token goes to the base class, so it is sent as the
 * auth-token header.
 */
package com.accenture.lincoln.model.bean.request;

public class AuthorizeVehicleRequestBean extends BaseRequestBean {
	private String userId;

	public AuthorizeVehicleRequestBean(String userID, String authToken) {
		userId = userID;
		setAuthToken(authToken);
	}

	public String getUserId() {
		return userId;
    }

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
