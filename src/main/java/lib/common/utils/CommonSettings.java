package lib.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrivex.reader.XApp;

/**
 * Thin wrapper over one private SharedPreferences file, exposing typed reads that take a default
 * and writes that commit at once. Each instance opens the same named file through the application
 * object, so AppSettings, a subclass, and the base instance see the same data.
 */
public class CommonSettings {

    private SharedPreferences mSharedPrf = null;
    private static final String SETTINGS_NAME = "opennewsAppPrefs";
    private static CommonSettings sInstance;

    public static CommonSettings getInstance(){
        if(sInstance == null){
            sInstance = new CommonSettings();
        }
        return sInstance;
    }

    /**
     * Protected so subclasses such as AppSettings can reuse the same preference file.
     */
    protected CommonSettings(){
        mSharedPrf = XApp.getInstance().getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously on the calling thread. A null Boolean throws when it is unboxed
     * for putBoolean.
     */
    public void saveBool(String key, Boolean val) {
        mSharedPrf.edit().putBoolean(key, val).commit();
    }

    /**
     * Reading a key that was stored with a different type throws ClassCastException from
     * SharedPreferences.
     */
    public boolean readBool(String key, boolean defVal) {
        return mSharedPrf.getBoolean(key, defVal);
    }

    public boolean readBool(String key) {
        return mSharedPrf.getBoolean(key, false);
    }

    public void saveStr(String key, String val) {
        mSharedPrf.edit().putString(key, val).commit();
    }

    /**
     * Returns "" rather than null for a missing key.
     */
    public String readStr(String key) {
        return mSharedPrf.getString(key, "");
    }

    public String readStr(String key, String defVal) {
        return mSharedPrf.getString(key, defVal);
    }

    public void saveInt(String key, int val) {
        mSharedPrf.edit().putInt(key, val).commit();
    }

    public int readInt(String key) {
        return mSharedPrf.getInt(key, 0);
    }

    public int readInt(String key, int defVal) {
        return mSharedPrf.getInt(key, defVal);
    }

    public long readLong(String key, long defVal) {
        return mSharedPrf.getLong(key, defVal);
    }

    public void saveLong(String key, long val) {
        mSharedPrf.edit().putLong(key, val).commit();
    }

}
