package com.accenture.lincoln.model.bean.response;

/**
 * WeChat's answer to the code-for-token exchange. It carries no status.
 */
public class GetWeChatTokenResponseBean extends BaseResponseBean {

	private String access_token;
	private String openid;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}
}
