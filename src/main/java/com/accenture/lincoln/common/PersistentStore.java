package com.accenture.lincoln.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store kept in one private SharedPreferences file, so every instance, whatever the
 * context it was built with, sees the same data. Writes are committed at once.
 */
public class PersistentStore {

    private static final String PREFS_NAME = "lincoln_store";

    private final SharedPreferences prefs;

    public PersistentStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when the key is not stored.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    /**
     * -1 when the key is not stored.
     */
    public int getInt(String key) {
        return prefs.getInt(key, -1);
    }

    /**
     * -1 when the key is not stored.
     */
    public long getLong(String key) {
        return prefs.getLong(key, -1L);
    }

    public void saveToPersistence(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void saveToPersistence(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void saveToPersistence(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public void removeFromPersistence(String key) {
        prefs.edit().remove(key).commit();
    }
}
