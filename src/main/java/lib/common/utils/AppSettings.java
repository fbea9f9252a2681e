/*
 * Typed getters and setters over the string-keyed preference store inherited from CommonSettings,
 * where each getter and setter pair shares one key literal and the getter supplies the default
 * returned when nothing has been saved. A single instance is created lazily by getInstance. The
 * translation mode is read once at construction into a field, and saveTransLanMode keeps that
 * field and the stored value in step. Page settings and TTS parameters are stored as Gson JSON and
 * fall back to their own defaults when the string is missing or cannot be parsed.
 */
package lib.common.utils;

import android.text.TextUtils;

import com.app.MXRConfig;
import com.google.gson.Gson;

import lib.common.flyer.reader.model.setting.SettingInfoV1;
import lib.common.locale.LocaleUtil;

import org.obdanor.tts.BDTTSParams;

/**
 * 软件设置
 */
public class AppSettings extends CommonSettings {

    /**
     * Created on the first getInstance call; the check and the assignment are not synchronized.
     */
    private static volatile AppSettings sSettings;


    private static final String userTokenId = "userTokenId";
    private static final String USER_UID = "user_uid";

    public AppSettings setMarkReaded(boolean readed) {
        saveBool("is_mark_readed", readed);
        return this;
    }

    public static AppSettings getInstance(){
        if(sSettings == null){
            sSettings = new AppSettings();
        }
        return sSettings;
    }

    private AppSettings(){
        // Field initializers, including sTransLanMode = -1 declared further down, run before this
        // body, so the value read here is what stays cached.
        sTransLanMode = checkTransLanMode();
    }

    public boolean getRateUs() {
        return readBool("rate_us_flag",true);
    }

    public void saveRateUs(boolean b) {
        saveBool("rate_us_flag",b);
    }

    private int sTransLanMode = -1;
    /**
     * A stored negative mode is replaced by a locale-based choice and saved: -1 becomes 1 when
     * LocaleUtil reports Chinese translation, else 0. An absent key yields the default 1, so that
     * branch is never reached.
     */
    private int checkTransLanMode(){
        int mode = readInt("ft_trans_lan_mode", 1);

        if(mode < 0){
            mode = LocaleUtil.isTransationChineseLan()? 1 : 0;
            saveInt("ft_trans_lan_mode", mode);
        }

        return mode;
    }

    /**
     * Writes both the preference and the cached field, since isTransLanMode reads only the field.
     */
    public void saveTransLanMode(boolean mode){
        saveInt("ft_trans_lan_mode", mode? 1 : 0);
        sTransLanMode = mode? 1 : 0;
    }

    public boolean isTransLanMode(){
        return sTransLanMode == 1;
    }

    private static final String lastBookOrderKey = "lastBookOrderKey";

    public void setShowRateUsTip(boolean b) {
        saveBool("ft_rate_us", b);
    }

    public boolean isShowRateUsTip() {
        return readBool("ft_rate_us", true);
    }

    public boolean isUserHasRateUs() {
        return readBool("ft_rate_state", false);
    }

    public void setUserRateState(boolean b) {
        saveBool("ft_rate_state", b);
    }

    public int getSaveVerCode() {
        return readInt("ft_save_vercode", -1);
    }

    public void setSaveVersionCode(int versionCode) {
        saveInt("ft_save_vercode", versionCode);
    }

    public int getAppInvlkeCount(){
        return readInt("app_invoke_count", 0);
    }

    /**
     * 软件设置信息
     */
    public SettingInfoV1 getAppSettingInfo(){
        // The same key is written by saveSettingInfo.
        String json = readStr("ft_app_setting_info_v1x");
        SettingInfoV1 info = null;

        if(!TextUtils.isEmpty(json)){
            try {
                info = new Gson().fromJson(json, SettingInfoV1.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Covers both an empty string and a parse failure, so callers never receive null.
        if(info == null){
            info = SettingInfoV1.getDefault();
        }

        return info;
    }

    /**
     * 保存页面设置
     */
    public void saveSettingInfo(SettingInfoV1 info){
        String json = new Gson().toJson(info);
        saveStr("ft_app_setting_info_v1x", json);
    }

    /**
     * 获取广告配置
     */
    public MXRConfig getADC(){
        return MXRConfig.newDefault();
    }

    /**
     * 配置服务器广告信息
     */
    public void setADC(MXRConfig config){
        // A null config leaves the previously stored JSON untouched.
        if(config != null){
            saveStr("mx_app_config_vx4", new Gson().toJson(config));
        }
    }

    public int getRateUsSkipChapterCount(){
        return readInt("ftr_read_rate_us_skip_chapter_cnt", 4);
    }

    /**
     * 夜间模式
     */
    public boolean isNightMode(){
        return readBool("ftr_is_night_mode", false);
    }

    public void setNightMode(boolean isNight){
        saveBool("ftr_is_night_mode", isNight);
    }

    /**
     * 是否在通知栏显示App
     */
    public boolean isShowAppInNotifaction(){
        return readBool("is_show_app_notifaction_x", false);
    }

    /**
     * 设置是否在通知栏显示
     */
    public void setShowAppInNotifaction(boolean show){
        saveBool("is_show_app_notifaction_x", show);
    }

    /**
     * 更新书城执行次数
     */
    public void updateBookStoreCount(int cnt){
        saveInt("mx_app_launch_cnt_x1", cnt);
    }

    public int getBookStoreCnt(){
        return readInt("mx_app_launch_cnt_x1", 0);
    }

    /**
     * 保留上一次手动同步的时间
     */
    public long getLastManualSyncTime(){
        return readLong("shelf_manual_sync_time", -1);
    }

    /**
     * 保留上一次手动同步的时间
     */
    public void saveManualSyncTime(){
        saveLong("shelf_manual_sync_time", System.currentTimeMillis());
    }

    /**
     * 保留上一次同步书架的时间
     */
    public long getLastSyncTime(){
        // The first call with no stored time saves the current time and returns it, so
        // elapsed-time checks start counting from that call rather than from zero.
        long time = readLong("shelf_sync_time", -1);

        if(time < 0){
            saveSyncTime();
            time = System.currentTimeMillis();
        }

        return time;
    }

    /**
     * 保留上一次同步书架的时间
     */
    public void saveSyncTime(){
        saveLong("shelf_sync_time", System.currentTimeMillis());
    }

    public boolean isOpenTTS(){
        return getInstance().readBool("is_openning_tts", false);
    }

    public void saveOpenTTS(boolean isOpen){
        getInstance().saveBool("is_openning_tts", isOpen);
    }

    public void saveRateCount(int rateCount){
        saveInt("rate_count", rateCount);
    }

    public int getRateCount(){
        return readInt("rate_count", 0);
    }

    /**
     * 获取上次解析模式更新时间
     */
    public long getSaveParserModelSyncTime(){
        return readLong("app_parser_model_sync_date", -1);
    }

    /**
     * 保存上次解析模式更新时间
     */
    public void saveParserModelSyncTime(long time){
        saveLong("app_parser_model_sync_date", time);
    }

    /**
     * Default for getAutoReadSpeed when no speed has been saved.
     */
    public static final int AUTO_READ_BASE_SPEED = 50;
    public static final int AUTO_READ_SPEED_STEP = 5;

    public void saveAutoReadSpeed(int time){
        saveInt("auto_speed", time);
    }

    public int getAutoReadSpeed(){
        return readInt("auto_speed", AUTO_READ_BASE_SPEED);
    }

    /**
     * 自动阅读动画类型
     */
    public int getAutoReadAnimationType(){
        return readInt("auto_read_animation_type", 0);
    }

    /**
     * 保存自动阅读动画类型
     */
    public void saveAutoReadAnimationType(int type){
        saveInt("auto_read_animation_type", type);
    }


    /******************* TTS 设置 *********************/
    /**
     * 获取TTS设置信息
     */
    public BDTTSParams loadTTSConfig(){
        String json = readStr("bd_tts_config_v1");
        BDTTSParams params = null;

        // Gson returns null for the empty string that readStr gives for a missing key, so that
        // case also falls through to the default below.
        try {
            params = new Gson().fromJson(json, BDTTSParams.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(params == null){
            params = BDTTSParams.newDefault();
        }

        return params;
    }

    /**
     * 保存TTS配置
     */
    public void saveTTSConfig(BDTTSParams params){
        // Null params are ignored, so the previous configuration stays saved.
        if(params != null){
            String json = new Gson().toJson(params);
            saveStr("bd_tts_config_v1", json);
        }
    }

}
