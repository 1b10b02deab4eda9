package com.accenture.lincoln.model.bean.response;

import com.accenture.lincoln.model.VehicleModel;

/**
 * Status of one vehicle: here vehiclestatus is a single object, not a list as in
 * AllVehicleStatusResponseBean.
 */
public class VehicleStatusResponseBean extends BaseResponseBean {

	private VehicleModel vehiclestatus;

	public VehicleModel getVehiclestatus() {
		return vehiclestatus;
	}
}
