package com.accenture.lincoln.model;

/**
 * A vehicle model that has owner manuals. vehicleTypeId is the key for fetching its manuals.
 */
public class OwnerManualModels {
	private String make;
	private String modelName;
	private String year;
	private Integer vehicleTypeId;

	public String getMake() {
		return make;
	}

	public String getModelName() {
		return modelName;
	}

	public String getYear() {
		return year;
	}

	public Integer getVehicleTypeId() {
		return vehicleTypeId;
	}
}
