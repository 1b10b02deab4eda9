/*
 * Turns raw server bytes into a BaseResponse for a given method name. getBaseResponseFromJson gets
 * a tagged, empty BaseResponse from getBaseResponseFromServer, logs the body decoded as UTF-8, and
 * then has the BaseResponse fill itself from the bytes, using the response bean's class as the
 * target type.
 */
package com.accenture.lincoln.model;

import com.accenture.lincoln.common.Logger;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.model.manager.IResponseFromServer;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 服务器返回数据处理管理者
 * 
 */
public class ResponseManager implements IResponseFromServer {

	public ResponseManager() {
	}

	/**
	 * 获取服务器返回值
	 * @param datas
	 * @param nameMethod
	 * @param responnseBean
	 * @return
	 * @throws JSONException
     */
	@Override
	public BaseResponse getBaseResponseFromJson(byte[] datas, String nameMethod, Object responnseBean)
			throws JSONException {

		BaseResponse baseResponse = getBaseResponseFromServer(nameMethod);
		// 根据返回对象类型给baseresponse设值
		Class<?> resultBeanType = responnseBean.getClass();
		// When datas is null, the tagged but unfilled BaseResponse is returned as it is.
		if (baseResponse != null && datas != null) {
			try {
				String respData= new String(datas, "UTF-8");
				Logger.debug("ResponseManager","the resp data is: "+respData);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			baseResponse.populateFromJSONObject(datas, resultBeanType);
		}
		return baseResponse;
	}

	/**
	 * 创建带接口名的返回对象
	 * @param nameMethod
	 * @return
     */
	@Override
	public BaseResponse getBaseResponseFromServer(String nameMethod) {

		Logger.debug("ResponseManager", "nameMethod=" + nameMethod);

		BaseResponse baseResp = new BaseResponse();
		baseResp.setMethodName(nameMethod);

		return baseResp;
	}
}
