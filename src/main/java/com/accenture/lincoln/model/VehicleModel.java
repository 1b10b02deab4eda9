/*
 * Holds the state of one vehicle as the app shows it. Status readings such as location, lock,
 * alarm, odometer, fuel level and remote start values live in plain fields. Descriptive data such
 * as nickname, color, model and year is read from and written to a wrapped
 * GetVehicleDataResponseBean.VehicleData. On top of these it derives a parsed last-modified time,
 * a display name with a localized fallback, and a check against a fixed list of model and year
 * pairs.
 */
package com.accenture.lincoln.model;

import android.content.Context;

import com.accenture.lincoln.model.bean.response.GetVehicleDataResponseBean;
import com.lincoln.mlmchina.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VehicleModel {
	private String latitude;// vehicle location
	private String longitude;
	private String vin;
	private String authorization;
	/**
	 * Backing object for the nickname, color, model, code, year, type, TCU and VIN accessors
	 * below. It must be set before any of them is called, because each one dereferences it without
	 * a null check.
	 */
	private GetVehicleDataResponseBean.VehicleData vehicleData;
	private String alarm;
	private String lastModifiedDate;
	private String gpsState;
	private String oilLife;
	private Object scheduledStartTimes;
	private String[] scheduledStartTimesOrdering;
	private String lockStatus;
	private Integer odometer;
	private String tirePressure;
	private String batteryHealth;
	private String bIsAsleep;
	private Integer fuelLevel;
	private Integer remoteStartStatus;
	private Integer remoteStartDuration;
	private Integer remoteStartTime;
	
	public String getbIsAsleep() {
		return bIsAsleep;
	}

	public void setbIsAsleep(String bIsAsleep) {
		this.bIsAsleep = bIsAsleep;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public GetVehicleDataResponseBean.VehicleData getVehicleData() {
		return this.vehicleData;
	}

	public void setVehicleData(GetVehicleDataResponseBean.VehicleData vehicleData) {
		this.vehicleData = vehicleData;
	}

	/**
	 * Delegates to vehicleData, like the other descriptive accessors, so a value set here changes
	 * the wrapped bean itself.
	 */
	public String getVehicleType() {
		return this.vehicleData.getVehicleType();
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleData.setVehicleType(vehicleType);
	}

	public Integer getRemoteStartStatus() {
		return remoteStartStatus;
	}

	public void setRemoteStartStatus(Integer remoteStartStatus) {
		this.remoteStartStatus = remoteStartStatus;
	}

	public Integer getRemoteStartDuration() {
		return remoteStartDuration;
	}

	public void setRemoteStartDuration(Integer remoteStartDuration) {
		this.remoteStartDuration = remoteStartDuration;
	}

	public Integer getRemoteStartTime() {
		return remoteStartTime;
	}

	public void setRemoteStartTime(Integer remoteStartTime) {
		this.remoteStartTime = remoteStartTime;
	}

	public String getBatteryHealth() {
		return batteryHealth;
	}

	public void setBatteryHealth(String batteryHealth) {
		this.batteryHealth = batteryHealth;
	}

	public Integer getOdometer() {
		return odometer;
	}

	public void setOdometer(Integer odometer) {
		this.odometer = odometer;
	}

	public Integer getFuelLevel() {
		return fuelLevel;
	}

	public void setFuelLevel(Integer fuelLevel) {
		this.fuelLevel = fuelLevel;
	}

	public String getTirePressure() {
		return tirePressure;
	}

	public void setTirePressure(String tirePressure) {
		this.tirePressure = tirePressure;
	}

	public String getOilLife() {
		return oilLife;
	}

	public void setOilLife(String oilLife) {
		this.oilLife = oilLife;
	}

	public Object getScheduledStartTimes() {
		return scheduledStartTimes;
	}

	public void setScheduledStartTimes(Object scheduledStartTimes) {
		this.scheduledStartTimes = scheduledStartTimes;
	}

	public String[] getScheduledStartTimesOrdering() {
		return scheduledStartTimesOrdering;
	}

	public void setScheduledStartTimesOrdering(String[] scheduledStartTimesOrdering) {
		this.scheduledStartTimesOrdering = scheduledStartTimesOrdering;
	}

	public String getLockStatus() {
		return lockStatus;
	}

	public void setLockStatus(String lockStatus) {
		this.lockStatus = lockStatus;
	}

	public String getAlarm() {
		return alarm;
	}

	public void setAlarm(String alarm) {
		this.alarm = alarm;
	}

	public String getLastModifiedDate() {
		return lastModifiedDate;
	}

	/**
	 * Parses the stored string with the pattern MM-dd-yyyy HH:mm:ss in the default time zone,
	 * using a new formatter on each call. On ParseException the stack trace is printed and null is
	 * returned, so callers must handle a null Date.
	 */
	public Date getLastModifiedDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        Date date = null;
		try {
			date = sdf.parse(getLastModifiedDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return date;
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public String getNickName() {
		return this.vehicleData.getNickName();
	}

	public void setNickName(String nickname) {
		this.vehicleData.setNickName(nickname);
	}

	public String getColor() {
		return this.vehicleData.getColor();
	}

	public void setColor(String color) {
		this.vehicleData.setColor(color);
	}

	public String getModelName() {
		return this.vehicleData.getModelName();
	}

	public void setModelName(String modelName) {
		this.vehicleData.setModelName(modelName);
	}

	public String getModelCode() {
		return this.vehicleData.getModelCode();
	}

	public void setModelCode(String modelCode) {
		this.vehicleData.setModelCode(modelCode);
	}

	public String getModelYear() {
		return this.vehicleData.getModelYear();
	}

	public void setModelYear(String modelYear) {
		this.vehicleData.setModelYear(modelYear);
	}

	public int getTcuEnabled() {
		return this.vehicleData.getTcuEnabled();
	}

	public void setTcuEnabled(int tcuEnabled) {
		this.vehicleData.setTcuEnabled(tcuEnabled);
	}

	/**
	 * Reads the VIN from the wrapped vehicle data. That value is separate from the vin field set
	 * through setVin, and the two can differ.
	 */
	public String getVinData() {
		return this.vehicleData.getVin();
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Never returns null: an unset authorization reads as the literal string UNDEFINED.
	 */
	public String getAuthorization() {
		return authorization == null ? "UNDEFINED" : authorization;
	}

	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}

	public String getGpsState() {
		return gpsState;
	}

	public void setGpsState(String gpsState) {
		this.gpsState = gpsState;
	}
	
	/**
	 * Builds the name shown for the vehicle. It uses the trimmed nickname if that has text;
	 * otherwise it takes the localized default template and replaces __year__ and __model__ with
	 * the model year and name, writing an empty string for either one that is null. For example, a
	 * nickname of only spaces trims to empty and falls back to the template.
	 */
	public String getDisplayName(Context ctx){
		String nickname = getNickName()==null?null:getNickName().trim();
		if(nickname==null || nickname.length() <= 0 ){
			nickname = ctx.getResources().getString(R.string.global_labels_defaultNickname).
					replace("__year__", getModelYear()==null?"":getModelYear()).
					replace("__model__", getModelName()==null?"":getModelName());
		}
		return nickname;
	}
	
	/**
	 * True only for exact, case-sensitive name and year pairs: MKZ or MKC with 2015, and MKX or
	 * Navigator with 2016. An MKZ of 2016, or a model named mkz, gives false.
	 */
	public boolean isSYNC2()
	{
		boolean bResult = false;
		// Checked first because a switch on a null String throws NullPointerException; if either
		// value is missing, the result is false.
		if(getModelName() != null && getModelYear() != null )
		{
			switch(getModelName())
			{
				case "MKZ":	
					if(getModelYear().equals("2015"))
					{
						bResult = true;
					}
					break;
				case "MKC":		
					if(getModelYear().equals("2015"))
					{
						bResult = true;
					}
					break;
				case "MKX":		
					if(getModelYear().equals("2016"))
					{
						bResult = true;
					}
					break;
				case "Navigator":		
					if(getModelYear().equals("2016"))
					{
						bResult = true;
					}
					break;
			}
		}
		return bResult;
	}
}
