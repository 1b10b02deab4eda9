/*
 * Acts as the root of the in-memory data. It splits into the app-level AppDataInterface (language,
 * unit, location, last login) and the per-user UserDataInterface (vehicle data, login data), which
 * AppData saves to separate files. The userData and appData fields start non-null and their
 * setters ignore null, so these two references are never null.
 */
package com.accenture.lincoln.data;

import com.accenture.lincoln.common.PersistentStore;

import java.io.Serializable;

public class DataInterface implements Serializable{
    private UserDataInterface userData = new UserDataInterface();

    public UserDataInterface getUserData() {
        return userData;
    }

    public void setUserData(UserDataInterface userData){
        if (userData != null)
            this.userData = userData;

    }

    public AvdData getAvdData() {
        return getUserData().getAvdData();
    }

    public void setAvdData(AvdData avdData) {
        if (avdData != null)
            getUserData().setAvdData(avdData);
    }

    public LoginData getLoginData() {
        return getUserData().getLoginData();
    }

    public void setLoginData(LoginData loginData) {
        if (loginData != null)
            getUserData().setLoginData(loginData);
    }

    /**
     * Returns true when no version is stored under "agreedVersion" or the stored one differs from
     * the current terms version. For example, a stored "0.2" against "0.3" gives true.
     */
    public boolean isFirstLaunch() {

        PersistentStore firstLaunch = new PersistentStore(AppData.getInstance());
        String savedVerion = firstLaunch.getString("agreedVersion");
        if (savedVerion == null)
            return true;
        if (!savedVerion.equals(AppData.getTocAgreedVersion()))
            return true;

        return false;
    }
    public String getLanguage() { return getAppData().getLanguage(); }

    public String getLang() { return getAppData().getLang(); }

    public void setLanguage(String language) { getAppData().setLanguage(language); }

    public String getUnit() { return getAppData().getUnit(); }

    public void setUnit(String unit) { getAppData().setUnit(unit); }

    public String getLocation() { return getAppData().getLocation(); }

    public void setLocation(String location) { getAppData().setLocation(location); }

    private AppDataInterface appData = new AppDataInterface();
    public AppDataInterface getAppData() {
        return appData;
    }

    public void setAppData(AppDataInterface appData){
        if (appData != null)
            this.appData = appData;
    }

}
