/*
 * Keeps one process-wide instance holding the private preferences file named by SETTINGS_NAME,
 * opened through XApp.getInstance() when the instance is first built, and offers typed reads and
 * writes over it. Reads without a default return false, 0 or an empty string for missing keys.
 * Each save opens its own editor and commits synchronously, so the value is on storage when the
 * call returns.
 */
package com.app.base.rx2;

import android.content.Context;
import android.content.SharedPreferences;

import com.milevia.ui.XApp;

public class CommonSettings {
    private static final String SETTINGS_NAME = "opennewsAppPrefs";
    private static CommonSettings sInstance = null;
    private SharedPreferences mSharedPrf = null;

    /**
     * Builds the instance on the first call only; later calls return that same object and its
     * preferences handle.
     */
    public static CommonSettings getInstance() {
        if (sInstance == null) {
            sInstance = new CommonSettings();
        }
        return sInstance;
    }

    protected CommonSettings() {
        mSharedPrf = XApp.getInstance().getSharedPreferences(SETTINGS_NAME,
                Context.MODE_PRIVATE);
    }

    public boolean readBool(String key) {
        return mSharedPrf.getBoolean(key, false);
    }

    public boolean readBool(String key, boolean defValue) {
        return mSharedPrf.getBoolean(key, defValue);
    }

    public int readInt(String key) {
        return mSharedPrf.getInt(key, 0);
    }

    public int readInt(String key, int defValue) {
        return mSharedPrf.getInt(key, defValue);
    }

    public long readLong(String key, long defValue) {
        return mSharedPrf.getLong(key, defValue);
    }

    public String readStr(String key) {
        return mSharedPrf.getString(key, "");
    }

    public String readStr(String key, String defValue) {
        return mSharedPrf.getString(key, defValue);
    }

    /**
     * The boxed value is unboxed for putBoolean, so a null argument throws NullPointerException.
     */
    public void saveBool(String key, Boolean value) {
        mSharedPrf.edit().putBoolean(key, value).commit();
    }

    public void saveInt(String key, int value) {
        mSharedPrf.edit().putInt(key, value).commit();
    }

    public void saveLong(String key, long value) {
        mSharedPrf.edit().putLong(key, value).commit();
    }

    public void saveStr(String key, String value) {
        mSharedPrf.edit().putString(key, value).commit();
    }
}
