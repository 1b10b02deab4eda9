/*
 * Holds the app's shared state in one static DataInterface and persists it as two encrypted JSON
 * files: an app-level file and a per-user file. onCreate reads the app file first, then uses the
 * latest login name stored there to choose which user file to load. Every read and write goes
 * through Gson and DataEncrypt, keyed by the id from getDeviceUniqueId. The static accessors
 * delegate to the shared DataInterface, while the selected vehicle VIN lives in PersistentStore
 * under a per-user key. updateData writes the app file and then the current user's file.
 */
package com.accenture.lincoln.data;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.config.AppConfigData;
import com.accenture.lincoln.model.AvdModel;
import com.accenture.lincoln.model.VehicleModel;
import com.accenture.lincoln.util.DataEncrypt;
import com.baidu.batsdk.BatSDK;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class AppData extends Application {

    /**
     * Cached for the life of the process, so getDeviceUniqueId touches storage only until a value
     * is found.
     */
    private static String deviceId = null;

    private static final String APP_File = "appdata.data";
    /**
     * The "ID" part is replaced by a user id, so user 42 maps to "userdata_42.data".
     */
    private static final String USER_File = "userdata_ID.data";

    /**
     * Created when the class loads, so the static accessors work before onCreate has run; loading
     * only replaces its parts through the null-ignoring setters.
     */
    private static DataInterface data = new DataInterface();

    /**
     * Assigned in onCreate; setCurrentVehicleVin and getCurrentVehicleVin use it as the Context
     * for PersistentStore.
     */
    private static AppData appData;

    /**
     * isFirstLaunch compares this with the version saved under "agreedVersion".
     */
    private static final String tocAgreedVersion = "0.3";

    public static PersistentStore endPointStorge;

    public static String loginName;
    public static String uName;
    /**
     * Like USER_File, "ID" is replaced by the user id, so user 42 stores its VIN under
     * "currentVin_42".
     */
    private static final String KEY_CURRENT_VIN = "currentVin_ID";

    @Override
    public void onCreate(){
        super.onCreate();
        // This must run before the user file is read, because the user file is chosen by the
        // latest login name held in the app data.
        readAppFileData();

        endPointStorge = new PersistentStore(this);
        AppConfigData.initEnv();
        // Set here, before any code that calls the static VIN accessors or getInstance for a
        // Context.
        appData = this;
        // If the name is missing or the file can't be read, readUserFileData returns null,
        // setUserData ignores it, and the default empty user data stays.
        data.setUserData(readUserFileData(getLatestLoginName()));

        // A login survives a restart only when persistent login was chosen; otherwise it is
        // cleared here, in memory only, until the next save.
        if (data.getLoginData().isLogin()) {
            if (!data.getLoginData().isbPersistentLogin()) {
                data.getLoginData().setLogin(false);
            }
        }
        BatSDK.init(this, "YOUR_BATSDK_APP_KEY");
    }

    public static AppData getInstance(){
        if (appData == null) appData = new AppData();
        return appData;
    }

    public static boolean isFirstLaunch() {
        return data.isFirstLaunch();
    }

    public static String getLanguage() {
        return data.getLanguage();
    }
    public static String getLang() {
        return data.getLang();
    }

    public static void setLanguage(String language) {
        data.setLanguage(language);
    }

    public static String getUnit(){
        // Falls back to "mi" when no unit has been stored.
        return data.getUnit()==null?"mi":data.getUnit();
    }
    public static void setUnit(String  unit) {
        data.setUnit(unit);
    }

    public static String getLocation() {
        return data.getLocation();
    }
    public static void setLocation(String location) {
        data.setLocation(location);
    }

    public static String getTocAgreedVersion() {
        return tocAgreedVersion;
    }

    public static String getLatestLoginName() {
        return data.getAppData().getLatestLoginName();
    }
    public static void setLatestLoginName(String latestLoginName) {
        data.getAppData().setLatestLoginName(latestLoginName);
    }

    public static String getLatestLoginPassword() {
        return data.getAppData().getLatestLoginPassword();
    }
    public static void setLatestLoginPassword(String latestLoginPassword) {
        data.getAppData().setLatestLoginPassword(latestLoginPassword);
    }

    public static Date getActiveDate() {
        return data.getAppData().getActiveDate();
    }
    public static void setActiveDate(Date activeDate) {
        data.getAppData().setActiveDate(activeDate);
    }

    /**
     * Tries in order: the memory cache, the "deviceId" entry in PersistentStore, TelephonyManager,
     * a second read of the store, and finally a new random UUID, which is saved. Because this id
     * is the key for both saved files, it must stay the same across launches for them to be read
     * back.
     */
    public String getDeviceUniqueId() {
        if (deviceId != null) return deviceId;
        PersistentStore jsonPrefUtils = new PersistentStore(this);
        deviceId = jsonPrefUtils.getString("deviceId");
        if (deviceId != null) return deviceId;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            deviceId = telephonyManager.getDeviceId();
            if (deviceId != null) {
                jsonPrefUtils.saveToPersistence("deviceId", deviceId);
                return deviceId;
            }
        }
        deviceId = jsonPrefUtils.getString("deviceId");
        if (deviceId != null) return deviceId;
        deviceId = UUID.randomUUID().toString();
        jsonPrefUtils.saveToPersistence("deviceId", deviceId);
        return deviceId;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Applies the stored language as the default Locale before the framework handles the
        // change.
        Locale locale = new Locale(data.getLanguage());

        Locale.setDefault(locale);


        super.onConfigurationChanged(newConfig);
    }

    public static void setCurrentVehicleVin(String VIN) {
        PersistentStore jsonPrefUtils = new PersistentStore(appData);
        // The key is scoped to the current profile's user id, so each user keeps their own
        // selected vehicle.
        jsonPrefUtils.saveToPersistence(KEY_CURRENT_VIN.replace("ID", ""+AvdModel.getUserProfile().getUserId()), VIN);

    }

    public static String getCurrentVehicleVin() {
        PersistentStore jsonPrefUtils = new PersistentStore(appData);
        return jsonPrefUtils.getString(KEY_CURRENT_VIN.replace("ID", ""+AvdModel.getUserProfile().getUserId()));

    }

    public void toast(String msg) {
    }

    /**
     * Matches the stored VIN against each vehicle's getVin, while getCurrentVehicle below matches
     * it against getVinData.
     */
    public static VehicleModel getCurrentVehicleData() {
        String currentVin = getCurrentVehicleVin();
        if (currentVin==null)
            return null;
        return getInstance().getData().getAvdData().findVehicle(currentVin);
    }
    public static VehicleModel getCurrentVehicle() {
        String currentVin = getCurrentVehicleVin();
        if (currentVin==null)
            return null;
        return getInstance().getData().getAvdData().findVehicleByDataVin(currentVin);
    }

    /**
     * Serializes only the app-level part of data. MODE_PRIVATE overwrites any earlier file, and
     * errors are printed, not thrown.
     */
    public void AppDataSave(){
        Gson gson = new GsonBuilder().create();
        String data_json = gson.toJson(data.getAppData());

        FileOutputStream outputStream;

        try {
            outputStream = openFileOutput(APP_File, MODE_PRIVATE);
            String deviceID = getDeviceUniqueId();
            String encryptedS = new DataEncrypt().encrypt(deviceID, data_json, deviceID);
            outputStream.write(encryptedS.getBytes());
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void currentUserDataSave(){
        Gson gson = new GsonBuilder().create();
        String data_json = gson.toJson(data.getUserData());

        FileOutputStream outputStream;
        // Named by the AVD profile's user id, so loadUserDataAfterLogin must be given that same id
        // to read the file back.
        String fileName = USER_File.replace("ID", ""+data.getAvdData().getProfile().getUserId());

        try {
            outputStream = openFileOutput(fileName, MODE_PRIVATE);
            String deviceID = getDeviceUniqueId();
            String encryptedS = new DataEncrypt().encrypt(deviceID, data_json, deviceID);
            outputStream.write(encryptedS.getBytes());
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file in 1024-byte chunks, turns it into a String with the default charset,
     * decrypts it and parses it. On first launch, when the file is missing, or on any other
     * failure, the default AppDataInterface stays in place.
     */
    private void readAppFileData(){
        FileInputStream inputStream;
        try
        {
            inputStream = openFileInput(APP_File);
            ByteArrayOutputStream bstrm = new ByteArrayOutputStream();
            int len; byte[] buffer = new byte[1024];
            while ((len = inputStream.read(buffer)) > 0) bstrm.write(buffer, 0, len);
            inputStream.close();
            String encryptedS = bstrm.toString();
            bstrm.close();

            String deviceID = getDeviceUniqueId();
            String json = new DataEncrypt().decrypt(deviceID, encryptedS, deviceID);

            Gson gson = new GsonBuilder().create();
            data.setAppData(gson.fromJson(json, AppDataInterface.class));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null or empty id, and also when the file can't be opened, decrypted or
     * parsed.
     */
    private UserDataInterface readUserFileData(String userID){
        UserDataInterface userDataInterface = null;
        if(userID == null || userID.length() == 0)
            return null;
        String fileName = USER_File.replace("ID", userID);
        FileInputStream inputStream;
        try
        {
            inputStream = openFileInput(fileName);
            ByteArrayOutputStream bstrm = new ByteArrayOutputStream();
            int len; byte[] buffer = new byte[1024];
            while ((len = inputStream.read(buffer)) > 0) bstrm.write(buffer, 0, len);
            inputStream.close();
            String encryptedS = bstrm.toString();
            bstrm.close();

            String deviceID = getDeviceUniqueId();
            String json = new DataEncrypt().decrypt(deviceID, encryptedS, deviceID);

            Gson gson = new GsonBuilder().create();
            userDataInterface = gson.fromJson(json, UserDataInterface.class);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userDataInterface;
    }

    /**
     * Keeps the current user data when nothing could be read for this id.
     */
    public void loadUserDataAfterLogin(String userID) {
        UserDataInterface userDataInterface = readUserFileData(userID);
        if (userDataInterface != null) {
            data.setUserData(userDataInterface);
        }
    }

    public void updateData() {
        AppDataSave();
        currentUserDataSave();
    }


    public DataInterface getData() { return data; }

    public String getAppVersion() {

        // Stays null when the package lookup fails.
        String versionNumber = null;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionNumber = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionNumber;

    }

}
