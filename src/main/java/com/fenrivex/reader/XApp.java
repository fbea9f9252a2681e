package com.fenrivex.reader;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.app.MXRConfig;
import com.app.base.libs.net.OkHttpClientManager;
import com.ss.base.AppManager;
import com.ss.base.BaseApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import braletro.app.VVConfig;
import lib.common.bean.FavBook;
import lib.common.flyer.reader.model.setting.SettingInfoV1;
import lib.common.utils.AppSettings;
import org.mx.ad.ReadAdHelper;

/**
 * The Application of the other version of the reader (its screens, reader, store pages and
 * jobs). Its settings live in lib.common.utils.AppSettings.
 */
public class XApp extends BaseApplication {
    private static XApp sInstance;

    private SettingInfoV1 mAppSetting;
    private boolean isNightMode;
    private String pkgName;
    private volatile VVConfig vvConfig;
    private MXRConfig appConfig;
    private final ReadAdHelper readAdHelper = new ReadAdHelper();

    public static XApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        // set first: the base class's start-up already uses the settings, and they use getInstance
        sInstance = this;
        super.onCreate();
        OkHttpClientManager.init(this);
        pkgName = getPackageName();
        mAppSetting = AppSettings.getInstance().getAppSettingInfo();
        isNightMode = AppSettings.getInstance().isNightMode();
    }

    public SettingInfoV1 getAppSetting() {
        if (mAppSetting == null) {
            mAppSetting = AppSettings.getInstance().getAppSettingInfo();
        }
        return mAppSetting;
    }

    public void setSettingInfo(SettingInfoV1 settingInfo) {
        this.mAppSetting = settingInfo;
    }

    public VVConfig getVvConfig() {
        return vvConfig;
    }

    public void setVvConfig(VVConfig vvConfig) {
        this.vvConfig = vvConfig;
    }

    /** The ad and price settings, read once from the settings. */
    public synchronized MXRConfig getAppConfig() {
        if (appConfig == null) {
            appConfig = AppSettings.getInstance().getADC();
        }
        return appConfig;
    }

    public ReadAdHelper getReadAdHelper() {
        return readAdHelper;
    }

    public boolean isNightMode() {
        return isNightMode;
    }

    public void setNightMode(boolean nightMode) {
        isNightMode = nightMode;
        AppSettings.getInstance().setNightMode(nightMode);
    }

    public int getScreenWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public String getAppPackName() {
        return pkgName;
    }

    public void pushActivity(Activity activity) {
        AppManager.getAppManager().addActivity(activity);
    }

    public void popActivity(Activity activity) {
        AppManager.getAppManager().removeActivity(activity);
    }

    /** The rate-us tip is shown while it is switched on and the user has not rated the app. */
    public boolean isShowRateUsTip() {
        return AppSettings.getInstance().isShowRateUsTip() && !AppSettings.getInstance().isUserHasRateUs();
    }

    public void setUserRateState(boolean rated) {
        AppSettings.getInstance().setUserRateState(rated);
    }

    /**
     * The bundled shelf (assets/books.dat), read with Gson; the same shape as the main program's
     * XApp.PackData.
     */
    public static class PackData implements Serializable {
        List<FavBook> mData = new ArrayList<>();

        public PackData() {
        }

        public List<FavBook> bookData() {
            return mData;
        }
    }
}
