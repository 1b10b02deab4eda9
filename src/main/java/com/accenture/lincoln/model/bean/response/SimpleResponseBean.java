package com.accenture.lincoln.model.bean.response;

/**
 * Status plus a text message. message stays here: GetMessageDetailResponseBean uses the same key
 * for an object.
 */
public class SimpleResponseBean extends BaseResponseBean {

	private String message;

	public String getMessage() {
		return message;
	}
}
