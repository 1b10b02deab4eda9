/*
 * Contract for building a BaseResponse from a method name alone, or by parsing raw response bytes
 * for that method.
 */
package com.accenture.lincoln.model.manager;

import org.json.JSONException;

public interface IResponseFromServer {
	
	public BaseResponse getBaseResponseFromServer(final String methodName);


	public BaseResponse getBaseResponseFromJson(final byte[] readData, final String methodName, Object requestParam) throws JSONException;
}
