/*
 * Keeps one VehicleManager per VIN in a static map that every caller shares, and creates a manager
 * the first time its VIN is requested. getCurrentVehicleManager first resolves the current VIN to
 * a vehicle in the account data, then does the same lookup.
 */
package com.accenture.lincoln.data;

import com.accenture.lincoln.model.VehicleManager;
import com.accenture.lincoln.model.VehicleModel;

import java.util.HashMap;

public class VehicleManagerData {

	private static HashMap<String, VehicleManager> tcuVehicles = new HashMap<String, VehicleManager>();
	
	
	public boolean isExist(String vin){
		return tcuVehicles.containsKey(vin);
	}
	
	/**
	 * Returns null when no current VIN is set or when no vehicle in the account data matches it.
	 */
	public static VehicleManager getCurrentVehicleManager(){
		VehicleManager vm=null;
		String vin=AppData.getCurrentVehicleVin();
		if( vin !=null){
			VehicleModel vehicle = AppData.getInstance().getData().getAvdData().findVehicleByDataVin(vin);
			if(vehicle!=null){
				vm = getVehicleManager(vehicle);
			}
		}
		return vm;
	}
	/**
	 * Reuses the cached manager for this VIN; otherwise builds one from this model and caches it,
	 * so later models with the same VIN get that first manager.
	 */
	public static VehicleManager getVehicleManager(VehicleModel vehicle){
		VehicleManager vm = null;
		if(tcuVehicles.containsKey(vehicle.getVin())){
			vm = tcuVehicles.get(vehicle.getVin());
		}else{
			vm = new VehicleManager(vehicle);
			tcuVehicles.put(vehicle.getVin(), vm);
		}
		
		return vm;
	}

	public static HashMap<String, VehicleManager> getTcuVehicle() {
		return tcuVehicles;
	}

	public static void setTcuVehicle(HashMap<String, VehicleManager> tcuVehicles) {
		VehicleManagerData.tcuVehicles = tcuVehicles;
	}
}
