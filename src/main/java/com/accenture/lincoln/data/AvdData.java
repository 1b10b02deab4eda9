/*
 * Keeps the user's vehicle list and profile in memory. Vehicles are matched in two ways: by getVin
 * in findVehicle, addVehilce and updateVehiclesInfo, and by getVinData in findVehicleByDataVin,
 * getVehicleIndex and updateVehiclesStatus. updateVehiclesInfo makes the list match a server
 * vehicle list. updateVehiclesStatus swaps in fresh status objects but carries over the stored
 * vehicle data.
 */
package com.accenture.lincoln.data;

import com.accenture.lincoln.model.UserProfile;
import com.accenture.lincoln.model.VehicleModel;
import com.accenture.lincoln.model.bean.response.GetVehicleDataResponseBean;

import java.util.ArrayList;
import java.util.Iterator;

public class AvdData {
    private String lastUpdatedDate;
    private ArrayList<VehicleModel> vehicles = new ArrayList<VehicleModel>();
    private UserProfile profile = new UserProfile();

    public String getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(String lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public ArrayList<VehicleModel> getVehicles() {
        return vehicles;
    }

    /**
     * Each incoming getVin is looked up against the stored getVinData. Entries with no match are
     * dropped, and the list never grows here.
     */
    public void updateVehiclesStatus(ArrayList<VehicleModel> vehiclesData) {
        for (VehicleModel vehicleStatusData: vehiclesData) {
            int index = getVehicleIndex(vehicleStatusData.getVin());
            if (index >= 0) {
                // The old vehicle data is copied onto the new object before it replaces the stored
                // one, so the info set by updateVehiclesInfo is kept.
                vehicleStatusData.setVehicleData(vehicles.get(index).getVehicleData());
                vehicles.set(index, vehicleStatusData);
            }

        }
    }

    /**
     * Works in two passes: first it updates or appends each incoming VIN, then it removes stored
     * vehicles whose VIN is not in the input. For example, stored [A, B] with input [B, C] gives
     * [B, C], and an empty input empties the list.
     */
    public void updateVehiclesInfo(ArrayList<GetVehicleDataResponseBean.VehicleData> vehiclesData) {
        for(GetVehicleDataResponseBean.VehicleData vehicleData: vehiclesData) {
            VehicleModel vehicleModel = findVehicle(vehicleData.getVin());
            if (vehicleModel == null) {
                vehicleModel = new VehicleModel();
                vehicleModel.setVehicleData(vehicleData);
                vehicleModel.setVin(vehicleData.getVin());
                vehicles.add(vehicleModel);
            } else {
                vehicleModel.setVehicleData(vehicleData);
            }
        }

        Iterator<VehicleModel> iter = vehicles.iterator();
        while(iter.hasNext()) {
            VehicleModel v = iter.next();
            String vin = v.getVin();
            boolean isExist = false;
            for(GetVehicleDataResponseBean.VehicleData data: vehiclesData) {
                if (data.getVin().equals(vin)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) iter.remove();
        }
    }

    public boolean hasVehicle() {
        if (vehicles != null && vehicles.size() > 0) return true;
        return false;
    }

    public VehicleModel findVehicle(String VIN) {
        VehicleModel vehicleModel = null;

        // Returns null for an empty list or a null VIN, the same as when nothing matches.
        if (vehicles == null || vehicles.size() <= 0 || VIN == null) return vehicleModel;
        Iterator<VehicleModel> iterator = vehicles.iterator();
        while (iterator.hasNext()) {
            vehicleModel = iterator.next();
            if (VIN.equals(vehicleModel.getVin()))
                return vehicleModel;
        }

        return null;
    }

    public VehicleModel findVehicleByDataVin(String vinData) {
        VehicleModel vehicleModel = null;

        if (vehicles == null || vehicles.size() <= 0 || vinData == null) return vehicleModel;
        Iterator<VehicleModel> iterator = vehicles.iterator();
        while (iterator.hasNext()) {
            vehicleModel = iterator.next();
            if (vinData.equals(vehicleModel.getVinData()))
                return vehicleModel;
        }

        return null;
    }

    public int getVehicleIndex(String vinData) {
        // Returns -1 both when nothing matches and for an empty list or null argument.
        if (vehicles == null || vehicles.size() <= 0 || vinData == null) return -1;
        for (int i=0; i<vehicles.size(); i++) {
            if (vinData.equals(vehicles.get(i).getVinData())) return i;
        }
        return -1;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    /**
     * Returns false and changes nothing when the VIN is already present; otherwise it appends a
     * new vehicle and returns true.
     */
    public boolean addVehilce(GetVehicleDataResponseBean.VehicleData vehicleData) {
        VehicleModel vehicleModel = findVehicle(vehicleData.getVin());

        if (vehicleModel != null)
            return false;

        if (vehicles == null) vehicles = new ArrayList<VehicleModel>();
        vehicleModel = new VehicleModel();
        vehicleModel.setVehicleData(vehicleData);
        vehicleModel.setVin(vehicleData.getVin());
        vehicles.add(vehicleModel);
        return true;
    }
}
