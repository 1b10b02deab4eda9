/*
 * Response holder for one vehicle that reuses GetVehicleDataResponseBean.VehicleData;
 * UserVehiclesManager.addVehicle passes an empty instance to RequestManager.
 */
package com.accenture.lincoln.model.bean.response;

public class GetVehicleResponseBean extends BaseResponseBean{

	private static final long serialVersionUID = 8410404955768646709L;

	 
	
	private GetVehicleDataResponseBean.VehicleData vehicle;

	public GetVehicleDataResponseBean.VehicleData getVehicle() {
		return vehicle;
	}

	public void setVehicle(GetVehicleDataResponseBean.VehicleData vehicle) {
		this.vehicle = vehicle;
	}
	 
}
