package com.accenture.lincoln.model.bean.response;

import com.accenture.lincoln.model.VehicleModel;

/**
 * Status of every vehicle of the user, read from the vehiclestatus list.
 */
public class AllVehicleStatusResponseBean extends BaseResponseBean {

	private ValuesList<VehicleModel> vehiclestatus;

	public ValuesList<VehicleModel> getVehiclestatus() {
		return vehiclestatus;
	}
}
