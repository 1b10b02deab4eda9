/*
 * Builds vehicle requests, each carrying the login auth token, and passes them with the caller's
 * HttpWork to RequestManager. Edit and add both send a VIN and a name in an
 * EditVehicleRequestBean. Edit expects only base status fields, while add supplies a
 * GetVehicleResponseBean that can hold the returned vehicle. Delete sends a bare request bean with
 * the VIN passed separately.
 */
package com.accenture.lincoln.model.manager;

import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.RequestManager;
import com.accenture.lincoln.model.bean.request.BaseRequestBean;
import com.accenture.lincoln.model.bean.request.EditVehicleRequestBean;
import com.accenture.lincoln.model.bean.response.BaseResponseBean;
import com.accenture.lincoln.model.bean.response.GetVehicleResponseBean;

public class UserVehiclesManager {

	
	public static void EditVehicle(HttpHandler.HttpWork context, String vin, String vehicleName) {
		 
		EditVehicleRequestBean reqBean = new EditVehicleRequestBean(vin, vehicleName);
		reqBean.setAuthToken(LoginModel.getAuthToken());
		BaseResponseBean bean = new BaseResponseBean();
		RequestManager.editVehicle(context, reqBean, bean);
	}
	
	public static void addVehicle(HttpHandler.HttpWork context, String vin, String vehicleName) {
		
		EditVehicleRequestBean reqBean = new EditVehicleRequestBean(vin, vehicleName);
		reqBean.setAuthToken(LoginModel.getAuthToken());
		GetVehicleResponseBean bean = new GetVehicleResponseBean();
		RequestManager.addVehicle(context, reqBean, bean);
	}
	
	/**
	 * The VIN goes to RequestManager as its own argument, not inside the bean, and no response
	 * bean is supplied.
	 */
	public static void deleteVehicle(HttpHandler.HttpWork context, String vin) {
		BaseRequestBean reqBean = new BaseRequestBean();
		reqBean.setAuthToken(LoginModel.getAuthToken());
		RequestManager.deleteVehicle(context, reqBean, vin);
	}
	
}
