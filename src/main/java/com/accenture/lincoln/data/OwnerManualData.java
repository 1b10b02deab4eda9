/*
 * Keeps static, process-wide caches of owner manuals: one keyed by model name plus the current
 * language, and one keyed by language. It also turns a manual response into a RetValue that
 * carries either a URL or an error string id. Nothing here is persisted, so the caches are empty
 * again in a new process.
 */
package com.accenture.lincoln.data;

import com.accenture.lincoln.model.OwnerManual;
import com.accenture.lincoln.model.OwnerManualModels;
import com.accenture.lincoln.model.RetValue;
import com.accenture.lincoln.model.bean.response.GetOwnerManualResponseBean;
import com.lincoln.mlmchina.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class OwnerManualData {

    private static HashMap<String, ArrayList<OwnerManual>> ownerManualByModel;
    private static HashMap<String, ArrayList<OwnerManualModels>> ownerManuals;


    private static HashMap<String, ArrayList<OwnerManualModels>> getOwnerManuals() {
        return ownerManuals;
    }


    /**
     * The first call only creates the map and returns null; later calls return the cached list or
     * null. The put method uses this map without creating it, so this method must run first.
     */
    public static ArrayList<OwnerManual> GetOwnerManualByVehicleTypeId(String modelName) {
        ArrayList<OwnerManual> ownerManual = null;
        if (ownerManualByModel == null) {
            ownerManualByModel = new HashMap<String, ArrayList<OwnerManual>>();
        } else {
            ownerManual = ownerManualByModel.get(getVehicleTypeIDKEY(modelName));
        }

        return ownerManual;
    }

    public static void putOwnerManualByVehicleTypeId(String modelName, ArrayList<OwnerManual> ownerManual) {
        ownerManualByModel.put(getVehicleTypeIDKEY(modelName), ownerManual);
    }

    /**
     * The key includes the current language, so model "X" with lang "zh" becomes "X_zh". After a
     * language change, older entries remain in the map but are no longer found.
     */
    private static String getVehicleTypeIDKEY(String modelName) {

        return modelName + "_" + AppData.getLang();
    }



    /**
     * Returns null until pushOwnerManual has stored something.
     */
    public static ArrayList<OwnerManualModels> getOwnerManualByLang(String language) {
        ArrayList<OwnerManualModels> array = null;
        if (ownerManuals == null) {
            array = null;
        } else {
            array = getOwnerManuals().get(language);
        }

        return array;
    }


    public static void pushOwnerManual(String language, ArrayList<OwnerManualModels> ownerManualModels) {
        // Null arguments are ignored, so neither a null key nor a null list is ever stored this
        // way.
        if (language == null || ownerManualModels == null) {
            return;
        }
        if (getOwnerManuals() == null) {
            ownerManuals = new HashMap<String, ArrayList<OwnerManualModels>>();
        }
        if (getOwnerManuals().containsKey(language)) {
            ownerManuals.remove(language);
        }

        ownerManuals.put(language, ownerManualModels);
    }

    /**
     * Replaces the whole map, and may set it to null.
     */
    public static void setOwnerManual(HashMap<String, ArrayList<OwnerManualModels>> ownerManuals) {
        OwnerManualData.ownerManuals = ownerManuals;
    }

    public static RetValue getVinOwnerManualByResponseBean(GetOwnerManualResponseBean response) {
        RetValue ret = new RetValue();
        // Any status other than 200 gives the service error id and no URL.
        if (response.getStatus() != 200) {
            ret.setErrorID(R.string.global_errorMessages_serviceErrorMessage);

        } else {

            // Filters the response list in place, keeping only manuals whose secondary category is
            // "HTML", then uses the first one left. For example, [PDF, HTML a, HTML b] yields the
            // URL of a, and an empty result yields the error id.
            if (response.getManuals() != null && response.getManuals().get$values() != null && response.getManuals().get$values().size() > 0) {
                Iterator<OwnerManual> ownerManualiter = response.getManuals().get$values().iterator();
                while (ownerManualiter.hasNext()) {
                    OwnerManual ownerManual = ownerManualiter.next();
                    if (!ownerManual.getSecondaryCategory().equals("HTML")) {
                        ownerManualiter.remove();
                    }
                }
                if (response.getManuals().get$values().size() == 0) {
                    ret.setErrorID(R.string.global_errorMessages_serviceErrorMessage);
                } else {
                    ret.setUrl(response.getManuals().get$values().get(0).getUrl());
                }
            } else {
                ret.setErrorID(R.string.global_errorMessages_serviceErrorMessage);
            }
        }
        return ret;
    }

}
