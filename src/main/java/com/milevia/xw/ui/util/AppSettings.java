/*
 * Singleton store of app preferences built on the read and save helpers inherited from
 * CommonSettings. Each getter reads a fixed key with a default, and each setter writes that same
 * key. Objects such as app info, settings, remote config, metadata, TTS params and the tag list
 * are stored as Gson JSON strings and parsed back on read, with a fallback that differs by method
 * when parsing fails. The translation-mode flag is the one value also held in memory: the
 * constructor reads it once, and saveTransLanMode keeps it in step.
 */
package com.milevia.xw.ui.util;

import android.text.TextUtils;

import com.app.base.bb.CategoryTag;
import com.app.base.rx2.CommonSettings;
import com.app.base.utils.TimeUtil;
import com.aws.dao.xdata.AppInfoDao;
import com.aws.dao.xdata.AppMetaDao;
import com.aws.dao.xdata.MRConfigDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milevia.locale.LocaleUtil;
import com.milevia.ppdata.SKUConfigV2;
import com.milevia.ppdata.SKUItemV2;
import com.milevia.reader.core.model.setting.SettingInfoV1;

import org.obdanor.tts.BDTTSParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppSettings extends CommonSettings {
    /**
     * volatile makes the instance written inside the lock visible to threads that pass the
     * unlocked null check in getInstance().
     */
    private static volatile AppSettings sSettings;

    private static final String USER_UID = "user_uid";
    private static final String userTokenId = "userTokenId";
    private static final String lastBookOrderKey = "lastBookOrderKey";

    private AppSettings() {
        super();
        sTransLanMode = checkTransLanMode();
    }

    private int checkTransLanMode() {
        // The default of 1 means a missing key already gives translation mode on, so the locale
        // check runs only for a stored negative value. For example, -1 becomes 1 on a
        // Chinese-translation locale or 0 otherwise, and is written back so the check is not
        // repeated.
        int rs = readInt("ft_trans_lan_mode", 1);
        if (rs < 0) {
            rs = LocaleUtil.isTransationChineseLan() ? 1 : 0;
            saveInt("ft_trans_lan_mode", rs);
        }
        return rs;
    }

    public static AppSettings getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each building one.
        if (null == sSettings) {
            synchronized (AppSettings.class) {
                if (null == sSettings) {
                    sSettings = new AppSettings();
                }
            }
        }
        return sSettings;
    }

    public AppSettings setMarkReaded(boolean b) {
        saveBool("is_mark_readed", b);
        return this;
    }

    public void saveTransLanMode(boolean isTranslan) {
        // Storage and the in-memory copy are updated together because isTransLanMode() reads only
        // the copy.
        saveInt("ft_trans_lan_mode", isTranslan ? 1 : 0);
        sTransLanMode = isTranslan ? 1 : 0;
    }

    /**
     * Field initializers run after super() and before the constructor body, so this -1 is replaced
     * by checkTransLanMode() in every constructed instance.
     */
    private int sTransLanMode = -1;

    public boolean isTransLanMode() {
        return sTransLanMode == 1;
    }

    public void cacheAppInfo(AppInfoDao obj) {
        String cache = new Gson().toJson(obj);
        saveStr("app_info_v2", cache);
    }

    public AppInfoDao loadCacheAppInfo() {
        AppInfoDao appInfoDao = null;
        try {
            String cache = readStr("app_info_v2", "");
            // AppInfoDao.defaults() is used only when parsing throws; a null result from Gson is
            // returned as is.
            appInfoDao = new Gson().fromJson(cache, AppInfoDao.class);
        } catch (Exception e) {
            appInfoDao = AppInfoDao.defaults();
        }
        return appInfoDao;
    }

    public void saveSettingInfo(SettingInfoV1 obj) {
        String cache = new Gson().toJson(obj);
        saveStr("ft_app_setting_info_v1x", cache);
    }

    /**
     * Unlike loadCacheAppInfo, this never returns null: an empty value, a parse error or a null
     * parse result all give SettingInfoV1.getDefault().
     */
    public SettingInfoV1 getAppSettingInfo() {
        String settingInfo = readStr("ft_app_setting_info_v1x");
        SettingInfoV1 obj = null;
        if (!TextUtils.isEmpty(settingInfo)) {
            try {
                obj = new Gson().fromJson(settingInfo, SettingInfoV1.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (obj == null) {
            obj = SettingInfoV1.getDefault();
        }
        return obj;
    }

    public void updateBookStoreCount(int count) {
        saveInt("mx_app_launch_cnt_x1", count);
    }

    public int getBookStoreCnt() {
        return readInt("mx_app_launch_cnt_x1", 0);
    }

    public boolean isFirstShowStore() {
        return readBool("is_first_show_store", true);
    }

    public String getXModeKey(int index) {
        // Each index has its own slot, for example index 3 uses "xkey_3". The getter returns null
        // when that slot was never set.
        String key = "xkey_" + index;
        return readStr(key, null);
    }

    public void setXModeKey(int index, String value) {
        saveStr("xkey_" + index, value);
    }

    public void setFirstShowStore(boolean isFirst) {
        saveBool("is_first_show_store", isFirst);
    }

    public SKUConfigV2 getSKUConfig() {
        return loadDefaultSKU();
    }

    /**
     * Builds a new config on every call with a single remove-ad item at order 0; nothing is read
     * from storage.
     */
    private SKUConfigV2 loadDefaultSKU() {
        List<String> buyList = new ArrayList<>();
        SKUConfigV2 config = new SKUConfigV2();
        SKUItemV2 item = new SKUItemV2();
        item.action = SKUConfigV2.action_code_remove_ad;
        item.id = "item_remove_ad";
        item.desc = "永久性清除广告";
        item.order = 0;
        buyList.add(item.id);
        config.getAllSKUList().add(item);

        return config;
    }

    public void saveLoginUID(String uid) {
        saveStr("uid_xx", uid);
    }

    public String loginUID() {
        return readStr("uid_xx", "");
    }

    /*app数据存储的第一次的时间戳，未保存时返回当前时间*/
    public long appFirstTimeStamp() {
        // Falls back to the current time without saving it, so until setAppFirstTimeStamp() runs,
        // each call returns a newer value.
        long firstTime = TimeUtil.getTimeInSeconds();

        return readLong("app_first_time", firstTime);
    }

    /*设置当前的时间戳*/
    public void setAppFirstTimeStamp() {
        long firstTime = TimeUtil.getTimeInSeconds();
        // Overwrites any earlier value, so a second call moves the stored first-use time forward.
        saveLong("app_first_time", firstTime);
    }

    /*评分逻辑函数，此处控制一些开关*/
    public boolean isShowRateUsTip() {
        return readBool("ft_rate_us", true);
    }

    public void setShowRateUsTip(boolean showTipFlag) {
        saveBool("ft_rate_us", showTipFlag);
    }

    public boolean isUserHasRateUs() {
        return readBool("ft_rate_state", false);
    }

    public void setUserRateState(boolean state) {
        saveBool("ft_rate_state", state);
    }

    public int getSaveVerCode() {
        return readInt("ft_save_vercode", -1);
    }

    public void setSaveVersionCode(int ver) {
        saveInt("ft_save_vercode", ver);
    }

    public void updateRateTime() {
        saveLong("rate_time", TimeUtil.getTimeInSeconds());
    }

    public long lastRateTime() {
        // With no rate time saved, this falls back to appFirstTimeStamp(), which in turn falls
        // back to now when unset.
        return readLong("rate_time", appFirstTimeStamp());
    }

    public void saveRateCount(int count) {
        saveInt("rate_count", count);
    }

    public int getAppInvlkeCount() {
        return readInt("app_invoke_count", 0);
    }

    public int getRateCount() {
        return readInt("rate_count", 0);
    }

    public void setRateUs(boolean isRateUsed) {
        saveBool("rate_us_flag", isRateUsed);
    }

    public boolean getRateUs() {
        return readBool("rate_us_flag", false);
    }

    public void saveReadTimeStamp(String timeStr) {
        saveStr("read_time_stamp", timeStr);
    }

    public String readTimeStamp() {
        return readStr("read_time_stamp", "");
    }

    /**
     * A null list leaves the stored keys untouched; an empty one clears the history.
     */
    public void setSearchKey(List<String> searchList) {
        if (searchList == null) {
            return;
        }
        List<String> nList = searchList;
        //最多存30个
        if (searchList.size() > 30) {
            // Keeps the first 30 entries in list order, for example 45 keys store indices 0 to 29.
            nList = searchList.subList(0, 30);
        }

        // Keys are joined with commas, so getSearchKey() splits on the same separator.
        String keys = TextUtils.join(",", nList).replace("[", "").replace("]", "").replace("\"", "");//把[]和引号都替换掉
        saveStr("wm_ap_setting_info_search_key", keys);
    }

    public List<String> getSearchKey() {
        List<String> strResult;
        String storedKeys = readStr("wm_ap_setting_info_search_key");
        // Missing or empty storage yields a new, empty, modifiable list.
        if (TextUtils.isEmpty(storedKeys)) {
            strResult = new ArrayList<>();
        } else {
            String[] keyParts = storedKeys.split(",");
            // Passing through a HashSet drops duplicates, and the next line drops empty parts such
            // as those from ",,". As a result, the returned order is not the stored order.
            Set<String> recList = new HashSet<>(Arrays.asList(keyParts));
            recList.remove("");
            strResult = new ArrayList<>(recList);
        }
        return strResult;
    }

    public boolean isDownloadCloudShelfAfterLogin() {
        return readBool("download_cloudshelf_after_login", true);
    }

    public void setDownloadCloudShelfAfterLogin(boolean isDownload) {
        saveBool("download_cloudshelf_after_login", isDownload);
    }

    public long getLastManualSyncTime() {
        // -1 means no manual sync has been recorded; saved values come from
        // System.currentTimeMillis().
        return readLong("shelf_manual_sync_time", -1);
    }

    public void saveManualSyncTime() {
        saveLong("shelf_manual_sync_time", System.currentTimeMillis());
    }

    public long getLastSyncTime() {
        long time = readLong("shelf_sync_time", -1);
        // The first call with nothing stored records now as the sync time and returns it, so the
        // result is never negative.
        if (time < 0) {
            saveSyncTime();
            time = System.currentTimeMillis();
        }
        return time;
    }

    public void saveSyncTime() {
        saveLong("shelf_sync_time", System.currentTimeMillis());
    }

    public long getCloudShelfSyncTime() {
        return readLong("cloud_shelf_sync_time", 0);
    }

    public void setCloudShelfSyncTime(long time) {
        saveLong("cloud_shelf_sync_time", time);
    }

    public void setShowAppInNotifaction(boolean isShow) {
        saveBool("is_show_app_notifaction_x", isShow);
    }

    public boolean isShowAppInNotifaction() {
        return readBool("is_show_app_notifaction_x", false);
    }

    public void saveAutoReadSpeed(int speed) {
        saveInt("auto_speed", speed);
    }

    public int getAutoReadSpeed() {
        return readInt("auto_speed", 60);
    }

    public long getSaveParserModelSyncTime() {
        return readLong("app_parser_model_sync_date", -1);
    }

    public void saveParserModelSyncTime(long date) {
        saveLong("app_parser_model_sync_date", date);
    }

    public void setRConfig(MRConfigDao config) {
        // A null config is ignored, leaving the previously cached value in place.
        if (config != null) {
            String cache = new Gson().toJson(config);
            saveStr("app_rconfig_vx", cache);
        }
    }

    public MRConfigDao getRConfig() {
        MRConfigDao obj = null;
        // Parse failures are swallowed and leave obj null; no default object is supplied, so
        // callers must handle null.
        try {
            String cache = readStr("app_rconfig_vx", "");
            obj = new Gson().fromJson(cache, MRConfigDao.class);
        } catch (Exception e) {

        }
        return obj;
    }

    //判断是否第一次打开TTS
    public boolean showFirstOpenTTSTipDialog() {
        return readBool("show_first_open_tts_dialog", true);
    }

    public void hideFirstOpenTTSTipDialog() {
        saveBool("show_first_open_tts_dialog", false);
    }

    public void hideShowUserPrivacyDialog() {
        saveBool("is_show_user_privacy_dialog", false);
    }

    //判断是否需要显示用户隐私弹窗
    public boolean isShowUserPrivacyDialog() {
        return readBool("is_show_user_privacy_dialog", true);
    }

    public void saveOpenTTS(boolean isOpenTTS) {
        // getInstance() is this same singleton, so the call writes through the receiver's own
        // storage.
        getInstance().saveBool("is_openning_tts", isOpenTTS);
    }

    public boolean isOpenTTS() {
        return getInstance().readBool("is_openning_tts", false);
    }

    /** The saved TTS voice settings, or the engine's defaults when none are stored or they can't be read. */
    public BDTTSParams loadTTSConfig() {
        BDTTSParams params = null;
        try {
            params = new Gson().fromJson(readStr("bd_tts_config_v1"), BDTTSParams.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params == null ? BDTTSParams.newDefault() : params;
    }

    public void saveTTSConfig(BDTTSParams params) {
        // A null params is ignored, so loadTTSConfig() keeps returning the last saved config.
        if (params != null) {
            saveStr("bd_tts_config_v1", new Gson().toJson(params));
        }
    }

    // 获取自动阅读动画样式
    public int getAutoReadAnimationType() {
        return readInt("auto_read_animation_type", 0);
    }

    // 设置自动阅读动画样式
    public void saveAutoReadAnimationType(int type) {
        saveInt("auto_read_animation_type", type);
    }

    // 保存夜间模式状态
    public void setNightMode(boolean isNightMode) {
        saveBool("ftr_is_night_mode", isNightMode);
    }

    public boolean isNightMode() {
        return readBool("ftr_is_night_mode", false);
    }

    public int getReadTimeMin() {
        return readInt("read_time_min", 0);
    }

    public void saveReadTimeMin(int diff) {
        saveInt("read_time_min", diff);
    }

    public void setMetaData(AppMetaDao obj) {
        // A null object is ignored and the previous metadata stays stored.
        if (obj != null) {
            String cache = new Gson().toJson(obj);
            saveStr("mx_app_meta_v1", cache);
        }
    }

    public AppMetaDao loadMetaData() {
        AppMetaDao obj = null;
        // As with getRConfig, a parse failure leaves obj null instead of a default.
        try {
            String cache = readStr("mx_app_meta_v1", "");
            obj = new Gson().fromJson(cache, AppMetaDao.class);
        } catch (Exception e) {

        }
        return obj;
    }

    public int getRateUsSkipChapterCount() {
        // Defaults to 4 when no value has been stored.
        return readInt("ftr_read_rate_us_skip_chapter_cnt", 4);
    }

    // 读取以JSON格式保存的Tag标签列表
    public List<CategoryTag> loadTaleTagList() {
        String xx = readStr("xbook_tale_channel_tag_list", "");
        List<CategoryTag> cacheTag = new ArrayList<>();

        // Always returns a new list: it is empty for missing data, a parse error or a null parse
        // result.
        if (TextUtils.isEmpty(xx)) return cacheTag;

        try {
            // The anonymous TypeToken subclass keeps the generic ArrayList<CategoryTag> type at
            // runtime, which Gson needs to build CategoryTag elements rather than maps.
            Type type = new TypeToken<ArrayList<CategoryTag>>() {
            }.getType();
            List<CategoryTag> tagList1 = new Gson().fromJson(xx, type);
            if (tagList1 != null) cacheTag.addAll(tagList1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cacheTag;
    }
}
