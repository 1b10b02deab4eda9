package com.accenture.lincoln.util;

import android.content.Context;

import com.accenture.lincoln.data.AppData;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

/**
 * Saves an object as encrypted JSON in a private file and reads it back, the way AppData keeps its
 * data files: Gson, then DataEncrypt keyed with the device id.
 */
public class CusomFile {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Null when the file is missing or cannot be read.
     */
    public static <T> T readCustomFileData(Context context, String fileName, Class<T> clazz) {
        try {
            FileInputStream inputStream = context.openFileInput(fileName);
            ByteArrayOutputStream bstrm = new ByteArrayOutputStream();
            int len; byte[] buffer = new byte[1024];
            while ((len = inputStream.read(buffer)) > 0) bstrm.write(buffer, 0, len);
            inputStream.close();

            String deviceID = AppData.getInstance().getDeviceUniqueId();
            String json = new DataEncrypt().decrypt(deviceID, new String(bstrm.toByteArray(), UTF8), deviceID);
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces the file. Failures are only logged.
     */
    public static void saveCustomeFileData(Context context, String fileName, Object data) {
        try {
            String deviceID = AppData.getInstance().getDeviceUniqueId();
            String encrypted = new DataEncrypt().encrypt(deviceID, new Gson().toJson(data), deviceID);
            FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(encrypted.getBytes(UTF8));
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
