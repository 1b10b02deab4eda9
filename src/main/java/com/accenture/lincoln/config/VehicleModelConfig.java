package com.accenture.lincoln.config;

import com.lincoln.mlmchina.R;

import java.util.Locale;

/**
 * Picks the home screen picture of a vehicle from its model name and model year.
 */
public class VehicleModelConfig {

    /**
     * Models from 2017 on get the new picture, older ones the earlier picture. The Continental
     * has only the 2017 picture. An unknown model gets the no-car background, so the result is
     * never null.
     */
    public static Integer getVehicleImg(String modelName, String modelYear) {
        if (modelName == null) {
            return R.drawable.home_nocar_background;
        }
        boolean from2017 = parseYear(modelYear) >= 2017;
        switch (modelName.trim().toUpperCase(Locale.ENGLISH)) {
            case "MKC":
                return from2017 ? R.drawable.vehicle_home_mkc_2017 : R.drawable.vehicle_home_mkc_2015;
            case "MKX":
                return from2017 ? R.drawable.vehicle_home_mkx_2017 : R.drawable.vehicle_home_mkx_2015;
            case "MKZ":
                return from2017 ? R.drawable.vehicle_home_mkz_2017 : R.drawable.vehicle_home_mkz_2015;
            case "NAVIGATOR":
                return from2017 ? R.drawable.vehicle_home_navigator_2017 : R.drawable.vehicle_home_navigator;
            case "CONTINENTAL":
                return R.drawable.vehicle_home_continental_2017;
            default:
                return R.drawable.home_nocar_background;
        }
    }

    /**
     * 0 for a missing or non-numeric year.
     */
    private static int parseYear(String modelYear) {
        if (modelYear == null) {
            return 0;
        }
        try {
            return Integer.parseInt(modelYear.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
