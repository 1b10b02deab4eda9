package com.accenture.lincoln.model.bean.response;

/**
 * Social-media user id: openid from QQ, uid from Weibo.
 */
public class SocialMediaGetSMIDResponseBean extends BaseResponseBean {

	private String openid;
	private String uid;

	public String getOpenid() {
		return openid;
	}

	public String getUid() {
		return uid;
	}
}
