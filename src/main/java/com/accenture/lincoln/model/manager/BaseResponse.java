package com.accenture.lincoln.model.manager;

import android.text.TextUtils;

import com.accenture.lincoln.net.HttpCall.ErrorDetail;
import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String HTTP_RESPONSE = "response";

	protected int returnCode;
	protected ErrorDetail errorDetail = null;
	protected String methodName = null;
	public Object objResponse = null;
	public Object requestParam = null;

	public Object getObjResponse() {
		return objResponse;
	}


	public void setObjResponse(Object objResponse) {
		this.objResponse = objResponse;
	}


	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public ErrorDetail getErrorDetail() {
		return errorDetail;
	}

	public void setErrorDetail(ErrorDetail errorDetail) {
		this.errorDetail = errorDetail;
	}

	public Object getRequestParam() {
		return requestParam;
	}

	public void setRequestParam(Object requestParam) {
		this.requestParam = requestParam;
	}

	/**
	 * Parses the UTF-8 response data as JSON into an instance of beanClass
	 * and stores it as the response object.
	 * @param readData
	 * @throws JSONException
	 */
	public void populateFromJSONObject(byte[] readData, Class<?> beanClass) throws JSONException {

		// Null or empty data leaves objResponse unchanged.
		if (readData != null) {
			
			String jsonString = null;
			try {
				jsonString = new String(readData, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				// If UTF-8 were unsupported, jsonString stays null and the empty check below skips
				// parsing.
				e1.printStackTrace();
			}
			
			if (!TextUtils.isEmpty(jsonString)) {
				
				// Keeps the text from the first '{' through the last '}'. For example,
				// 'x{"a":{"b":1}}y' becomes '{"a":{"b":1}}'. Text without a '{' is parsed as it is.
				if (!jsonString.startsWith("{") && jsonString.contains("{")) {

					int start = jsonString.indexOf("{");
					int end = jsonString.lastIndexOf("}");
					jsonString = jsonString.substring(start, end + 1);
				}
				Gson gson = new Gson();
				Object bean = gson.fromJson(jsonString, beanClass);
				
				setObjResponse(bean);
			}
		}
	}
}
