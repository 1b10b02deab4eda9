package com.accenture.lincoln.model.bean.response;

/**
 * OAuth token reply of the token endpoint. It carries no status; the HTTP code tells success.
 */
public class LHTokenResponseBean extends BaseResponseBean {

	private String access_token;
	private String refresh_token;

	public String getAccess_token() {
		return access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}
}
