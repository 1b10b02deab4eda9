package com.accenture.lincoln.model.bean.request;

/**
 * Adds or renames a vehicle, sent as a JSON body. The nickname travels under the same key as in
 * GetVehicleDataResponseBean.VehicleData.
 */
public class EditVehicleRequestBean extends BaseRequestBean {
	private String vin;
	private String nickName;

	public EditVehicleRequestBean(String vin, String nickName) {
		this.vin = vin;
		this.nickName = nickName;
	}

	public String getVin() {
		return vin;
	}
}
