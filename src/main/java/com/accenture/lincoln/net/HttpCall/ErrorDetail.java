/*
 * Carries the error code and message that HttpCall attaches to a failed response; the six
 * constants are the codes HttpCall sets for connect failure, timeout, other errors, no network,
 * unparseable body and file not found.
 */
package com.accenture.lincoln.net.HttpCall;

import android.content.Context;

public class ErrorDetail {

	public static final int ERROR_CONNECT_CODE = 1000;
	
	public static final int ERROR_TIMEOUT_CODE = 1001;

	public static final int ERROR_GENERIC_CODE = 1002;
	
	public static final int ERROR_NO_NETWORK_CODE = 1003;
	
	public static final int ERROR_RETURN_OBJECT = 1004;

	public static final int FILE_NOT_FOUND_Exception = 1005;
	
	private int errorCode;
	private String errorDesc = null;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorDesc(Context cxt) {
		return errorDesc;
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}

}
