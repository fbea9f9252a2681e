/*
 * Room row for the app's user in table t_user, carrying identity, login tokens and paid state
 * (diamonds, VIP, ad removal, expiry). It converts to and from the remote AppUserDao form, where
 * the paid fields live in a nested core-data object, and can export those fields as a standalone
 * UserCoreData. Each new instance takes the current device id as its device token. foreUpdate uses
 * lastSyncTime to decide whether a sync is due.
 */
package com.milevia.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.app.base.BmobUTDIDUtil;
import com.app.base.utils.TimeUtil;
import com.aws.dao.AppUserDao;
import com.aws.dao.UserCoreData;
import com.aws.ddb.DDBIDHelper;

import java.io.Serializable;

/**
 * type:      用户
 */
@Entity(tableName = "t_user")
public class AppDBUser implements Serializable, Cloneable {

    //用户id
    @NonNull
    @PrimaryKey
    public String userID = "";


    //用户名字
    @ColumnInfo
    public String name;


    //用户头像
    @ColumnInfo
    public String avatar;


    //用户登录邮箱
    @ColumnInfo
    public String email;


    //用户登录token
    @ColumnInfo
    public String loginToken;


    //登录模式
    @ColumnInfo
    public int loginMode = 0;


    //设备token
    @ColumnInfo
    public String deviceToken;

    /**
     * 用户是否已经评价
     */
    @ColumnInfo
    public boolean rateFlag;

    /**
     * 用户的fcm token
     */
    @ColumnInfo
    public String fcmToken;

    /**
     * 用户金币 或者 钻石数
     */
    @ColumnInfo
    public int diamonds = 0;


    /**
     * 用户会员到期时间
     */
    @ColumnInfo
    public long vipExpired = 0;


    /**
     * 上次同步时间
     */
    @ColumnInfo
    public long lastSyncTime = 0;

    /**
     * 去除广告
     */
    @ColumnInfo
    public boolean removeAd = false;


    /**
     * 是不是Vip
     */
    @ColumnInfo
    public boolean vip = false;


    /**
     * Fills deviceToken at construction, so every instance starts with the current device id until
     * setDeviceToken or a direct field write replaces it.
     */
    public AppDBUser() {
        deviceToken = BmobUTDIDUtil.DeviceID();
    }


    public String getUserID() {
        return userID;
    }

    public AppDBUser setUserID(String userID) {
        this.userID = userID;
        return this;
    }

    public String getName() {
        return name;
    }

    public AppDBUser setName(String name) {
        this.name = name;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public AppDBUser setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public AppDBUser setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public AppDBUser setLoginToken(String loginToken) {
        this.loginToken = loginToken;
        return this;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public AppDBUser setLoginMode(int loginMode) {
        this.loginMode = loginMode;
        return this;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public AppDBUser setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
        return this;
    }

    public boolean isVip(){
        return vip;
    }

    public AppDBUser setVip(boolean vip){
        return this;
    }

    public boolean isRateFlag() {
        return rateFlag;
    }

    public AppDBUser setRateFlag(boolean rateFlag) {
        this.rateFlag = rateFlag;
        return this;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public AppDBUser setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
        return this;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public AppDBUser setDiamonds(int diamonds) {
        this.diamonds = diamonds;
        return this;
    }

    public long getVipExpired() {
        return vipExpired;
    }

    public AppDBUser setVipExpired(long vipExpired) {
        this.vipExpired = vipExpired;
        return this;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public AppDBUser setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
        return this;
    }

    public boolean isRemoveAd() {
        return removeAd;
    }

    public AppDBUser setRemoveAd(boolean removeAd) {
        this.removeAd = removeAd;
        return this;
    }

    /**
     * 获得通用核心数据
     */
    public UserCoreData getUserCoreData() {
        // Builds a fresh snapshot of the paid-state fields plus userID. Name, email and tokens are
        // left out. Later edits to this user do not change the returned object, since it holds
        // only primitives and the id string.
        UserCoreData coreData = new UserCoreData();
        coreData.setUserID(userID);
        coreData.setVipExpired(vipExpired);
        coreData.setVip(vip);
        coreData.setRemoveAd(removeAd);
        coreData.setDiamonds(diamonds);
        return coreData;
    }


    /**
     * Object.clone gives a shallow field-by-field copy; the String fields are shared but
     * immutable, so the copy can be edited on its own. The class implements Cloneable, so the null
     * result comes only if clone throws.
     */
    public AppDBUser copy() {
        try {
            return (AppDBUser) this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }


    public void setCoreData(@NonNull UserCoreData coreData) {
        if (coreData != null) {

            setDiamonds(coreData.getDiamonds());
            setRemoveAd(coreData.isRemoveAd());
            setVip(coreData.isVip());
            setVipExpired(coreData.getVipExpired());
        }
    }


    /**
     * 根据时间戳判断是否要更新
     */
    public boolean foreUpdate() {
        // Works in whole seconds. With now at 10000, a lastSyncTime of 8100 gives 1900 > 1800 and
        // returns true, while 8200 gives exactly 1800 and returns false. lastSyncTime must be in
        // seconds, and its default 0 makes the first check true.
        long timeSec = TimeUtil.getTimeInSeconds();
        return timeSec - getLastSyncTime() > 30 * 60;
    }

    /**
     * Copies every column from the remote form. The deviceToken set by the constructor is
     * overwritten with the DAO's value, and the paid fields come from the getUser* accessors. A
     * null argument throws NullPointerException.
     */
    public static AppDBUser fromAppUserDao(AppUserDao appUserDao) {
        AppDBUser appDBUser = new AppDBUser();
        appDBUser.setUserID(appUserDao.getUserID());
        appDBUser.setName(appUserDao.getName());
        appDBUser.setAvatar(appUserDao.getAvatar());
        appDBUser.setEmail(appUserDao.getEmail());
        appDBUser.setLoginToken(appUserDao.getLoginToken());
        appDBUser.setLoginMode(appUserDao.getLoginMode());
        appDBUser.setDeviceToken(appUserDao.getDeviceToken());
        appDBUser.setRateFlag(appUserDao.isRateFlag());
        appDBUser.setFcmToken(appUserDao.getFcmToken());

        appDBUser.setDiamonds(appUserDao.getUserDiamonds());
        appDBUser.setRemoveAd(appUserDao.isUserRemoveAd());
        appDBUser.setVip(appUserDao.isUserVIP());
        appDBUser.setVipExpired(appUserDao.getUserVipExpired());
        return appDBUser;
    }

    /**
     * Mirror of fromAppUserDao. Flat fields go through setters, and paid fields are written into
     * the object returned by getCoreData(). userID is copied there too, so both levels carry it.
     */
    public static AppUserDao toAppUserDao(AppDBUser localUser) {
        AppUserDao appUserDao = new AppUserDao();
        appUserDao.setUserID(localUser.getUserID());
        appUserDao.setName(localUser.getName());
        appUserDao.setAvatar(localUser.getAvatar());
        appUserDao.setEmail(localUser.getEmail());
        appUserDao.setLoginToken(localUser.getLoginToken());
        appUserDao.setLoginMode(localUser.getLoginMode());
        appUserDao.setDeviceToken(localUser.getDeviceToken());
        appUserDao.setRateFlag(localUser.isRateFlag());
        appUserDao.setFcmToken(localUser.getFcmToken());
        appUserDao.getCoreData().setUserID(localUser.getUserID());
        appUserDao.getCoreData().setDiamonds(localUser.getDiamonds());
        appUserDao.getCoreData().setRemoveAd(localUser.isRemoveAd());
        appUserDao.getCoreData().setVip(localUser.isVip());
        appUserDao.getCoreData().setVipExpired(localUser.getVipExpired());
        return appUserDao;
    }

    /**
     * Local fallback user keyed by the id DDBIDHelper gives this device, with login mode 0 and no
     * rating; the device token set here repeats what the constructor already did.
     */
    public static AppDBUser defaultDeviceUser() {
        AppDBUser appDBUser = new AppDBUser();
        appDBUser.setUserID(DDBIDHelper.defaultDeviceUserID());
        appDBUser.setDeviceToken(BmobUTDIDUtil.DeviceID());
        appDBUser.setRateFlag(false);
        appDBUser.setLoginMode(0);
        return appDBUser;
    }

}
