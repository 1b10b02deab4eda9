package com.accenture.lincoln.model.bean.response;

/**
 * Reply of the SSO web-session call; only its status is known.
 */
public class StartWebSessionResponseBean extends BaseResponseBean {
}
