/*
 * Describes one HTTP call (method name, URL, headers, the request bean to send and the response
 * bean to fill) and starts it. Each do* method first copies the header params from the request
 * bean, then builds a new HttpCall from the given Handler, a new ResponseManager and the
 * ConnectivityManager, sets the verb, post flag and data format, and passes this object to
 * execute. toJSONString renders the request bean as JSON. The constructor leaves url null; only
 * setUrl assigns it.
 */
package com.accenture.lincoln.model.manager;

import android.net.ConnectivityManager;
import android.os.Handler;

import com.accenture.lincoln.model.ResponseManager;
import com.accenture.lincoln.model.bean.request.BaseRequestBean;
import com.accenture.lincoln.model.bean.response.BaseResponseBean;
import com.accenture.lincoln.net.HttpCall.HttpCall;
import com.google.gson.Gson;

import java.util.Hashtable;

public class BaseRequest{ 

	public String url = null;
	public String methodName = null;
	/**
	 * Overwritten from the request bean at the start of every do* call, so a value set through
	 * setHeaderParams before sending is replaced.
	 */
	public Hashtable<String, String> headerParams = null;
	public BaseRequestBean requestBean = null;
	public BaseResponseBean responseBean = null;


	/**
	 * requestBean must be non-null before any do* call, because each one reads its header params
	 * first.
	 */
	public BaseRequest(String methodName, BaseRequestBean requestBean, BaseResponseBean responseBean) {
		this.methodName = methodName;
		this.requestBean = requestBean;
		this.responseBean = responseBean;
	}

	public BaseResponseBean getResponseBean() {
		return responseBean;
	}


	public void setResponseBean(BaseResponseBean responseBean) {
		this.responseBean = responseBean;
	}


	public BaseRequestBean getRequestBean() {
		return requestBean;
	}


	public void setRequestBean(BaseRequestBean requestBean) {
		this.requestBean = requestBean;
	}


	public Hashtable<String, String> getHeaderParams() {
		return headerParams;
	}


	public void setHeaderParams(Hashtable<String, String> headerParams) {
		this.headerParams = headerParams;
	}



	public String getMethodName() {
		return methodName;
	}


	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Serializes the request bean to JSON, or "{}" if that fails.
	 */
	public String toJSONString() {
		Gson gson = new Gson();
		
		// If toJson succeeds on a null request bean, Gson returns the text "null", not this "{}".
		String jsonStr = "{}";
		
		try {
			jsonStr = gson.toJson(this.getRequestBean()); 
		} catch (Exception e) {
	 		 
		}
		return jsonStr;
	}
	
	/**
	 * Same as the three-argument overload called with HttpCall.REQUEST_DATA_FORM.
	 */
	public void doPost(Handler handler, ConnectivityManager connMgr) {
		setHeaderParams(requestBean.getHeaderParams());
		
		// A fresh HttpCall and ResponseManager are built on every call; none of them is kept on
		// this object.
		HttpCall hCall = new HttpCall(handler, new ResponseManager(), connMgr);
		hCall.setPost(true);
		hCall.setRequest_data_format(HttpCall.REQUEST_DATA_FORM);
		hCall.setHttpMethod("POST");
		// Passes the whole request object, not only the bean.
		hCall.execute(this);
		
	}
	
	/**
	 * Lets the caller choose the data format, for example HttpCall.REQUEST_DATA_JSON instead of
	 * the form format.
	 */
	public void doPost(Handler handler, ConnectivityManager connMgr, Integer dataFormat) {
		setHeaderParams(requestBean.getHeaderParams());
		
		HttpCall hCall = new HttpCall(handler, new ResponseManager(), connMgr);
		hCall.setPost(true);
		hCall.setRequest_data_format(dataFormat);
		hCall.setHttpMethod("POST");
		hCall.execute(this);
		
	}
	
	/**
	 * Post flag false with verb GET; the caller chooses the data format.
	 */
	public void doGet(Handler handler, ConnectivityManager connMgr, Integer dataFormat) {
		setHeaderParams(requestBean.getHeaderParams());
		
		HttpCall hCall = new HttpCall(handler, new ResponseManager(), connMgr);
		hCall.setPost(false);
		hCall.setRequest_data_format(dataFormat);
		hCall.setHttpMethod("GET");
		hCall.execute(this);
		
	}
	
	/**
	 * Defaults the data format to REQUEST_DATA_PARAM.
	 */
	public void doGet(Handler handler, ConnectivityManager connMgr) {
		doGet(handler, connMgr, HttpCall.REQUEST_DATA_PARAM);
	}
	
	
	/**
	 * Sends PUT with data format REQUEST_DATA_JSON. The post flag stays false for this method.
	 */
	public void doPut(Handler handler, ConnectivityManager connMgr) {
		setHeaderParams(requestBean.getHeaderParams());
		
		HttpCall hCall = new HttpCall(handler, new ResponseManager(), connMgr);
		hCall.setPost(false);
		hCall.setHttpMethod("PUT");
		hCall.setRequest_data_format(HttpCall.REQUEST_DATA_JSON);
		hCall.execute(this);
		
	}
	
	/**
	 * Sets no data format, so the HttpCall default applies; as with PUT, the post flag is false.
	 */
	public void doDelete(Handler handler, ConnectivityManager connMgr) {
		setHeaderParams(requestBean.getHeaderParams());
		
		HttpCall hCall = new HttpCall(handler, new ResponseManager(), connMgr);
		hCall.setPost(false);
		hCall.setHttpMethod("DELETE");
		hCall.execute(this);
		
	}
}
