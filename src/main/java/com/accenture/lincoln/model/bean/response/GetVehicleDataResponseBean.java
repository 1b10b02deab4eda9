/*
 * Gson maps the reply's vehicles key onto a ValuesList, whose $values list holds one VehicleData
 * per vehicle. The nested class also has setters, so callers can change an entry after parsing.
 */
package com.accenture.lincoln.model.bean.response;

/**
 * The user's vehicles, read from the vehicles list.
 */
public class GetVehicleDataResponseBean extends BaseResponseBean {

	private ValuesList<VehicleData> vehicles;

	public ValuesList<VehicleData> getVehicles() {
		return vehicles;
	}

	/**
	 * One vehicle of the user. tcuEnabled 1 marks a connected vehicle.
	 */
	public static class VehicleData {
		private String vin;
		private String vehicleType;
		private String nickName;
		private String color;
		/**
		 * VehicleModelConfig.getVehicleImg trims this name and upper-cases it before matching, so
		 * " mkz " selects the MKZ pictures.
		 */
		private String modelName;
		private String modelCode;
		/**
		 * This is kept as text, the form getVehicleImg takes. That method parses it, and a missing
		 * or non-numeric year becomes 0, which selects the pre-2017 picture.
		 */
		private String modelYear;
		/**
		 * This is an int, so a reply without the key leaves it 0, and the vehicle then does not
		 * count as connected.
		 */
		private int tcuEnabled;

		public String getVin() {
			return vin;
		}

		public String getVehicleType() {
			return vehicleType;
		}

		public void setVehicleType(String vehicleType) {
			this.vehicleType = vehicleType;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}

		public String getModelName() {
			return modelName;
		}

		public void setModelName(String modelName) {
			this.modelName = modelName;
		}

		public String getModelCode() {
			return modelCode;
		}

		public void setModelCode(String modelCode) {
			this.modelCode = modelCode;
		}

		public String getModelYear() {
			return modelYear;
		}

		public void setModelYear(String modelYear) {
			this.modelYear = modelYear;
		}

		public int getTcuEnabled() {
			return tcuEnabled;
		}

		public void setTcuEnabled(int tcuEnabled) {
			this.tcuEnabled = tcuEnabled;
		}
	}
}
