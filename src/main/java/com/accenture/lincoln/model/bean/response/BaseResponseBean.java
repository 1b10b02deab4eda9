package com.accenture.lincoln.model.bean.response;

import java.io.Serializable;

/**
 * Part common to the SDN replies: the body status (200 = OK), checked besides the HTTP code.
 * Gson fills it by name; a reply without one leaves it 0, which no caller takes for success.
 */
public class BaseResponseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int status;

	public int getStatus() {
		return status;
	}
}
