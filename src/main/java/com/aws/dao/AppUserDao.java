/*
 * Maps one app user to the DynamoDB table "appuser", keyed by userID, and carries the user's
 * device, push and login details. The two factories build a user for the device's default ID or
 * for a given uid, filling in the device ID, the cached FCM token and the rate-us setting from
 * app-wide singletons. Membership data (diamonds, VIP, remove-ad) lives in a UserCoreData held in
 * a field the mapper ignores, so it is not stored in this table. The derived getters read that
 * field directly and report false or 0 until getCoreData or setCoreData has filled it.
 */
package com.aws.dao;

import androidx.annotation.NonNull;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.app.base.BmobUTDIDUtil;
import com.aws.ddb.DDBIDHelper;
import com.aws.ddb.DDBObj;
import com.firebase.ui.auth.AuthUI;
import com.milevia.ui.XApp;
import com.milevia.xw.ui.util.AppSettings;

import java.io.Serializable;

/**
 * 用户信息
 */
@DynamoDBTable(tableName = AppUserDao.tabName)
public class AppUserDao implements Serializable, Cloneable, DDBObj {
    @DynamoDBIgnore
    public static final String tabName = "appuser";

    /**
     * The resulting user gets loginMode 0 from defaultUser and the default device user ID, the
     * same ID isVisitor checks against.
     */
    public static AppUserDao defaultDeviceUser() {
        return defaultUser(DDBIDHelper.defaultDeviceUserID());
    }

    public static AppUserDao defaultUser(@NonNull String uid) {

        AppUserDao u = new AppUserDao();
        u.userID = uid;
        u.deviceToken = BmobUTDIDUtil.DeviceID();
        u.fcmToken = XApp.getInstance().getCacheFcmToken();
        u.rateFlag = AppSettings.getInstance().getRateUs();
        // A literal 0 is written here, while user() and the field initializer go through the
        // enum's ordinal.
        u.loginMode = 0;

        return u;
    }

    /**
     * mode must be non-null because ordinal() is called on it. Its position in the enum is what
     * gets stored, so reordering AuthUI.LoginMode constants changes the meaning of saved records.
     */
    public static AppUserDao user(@NonNull String uid, AuthUI.LoginMode mode) {

        AppUserDao u = new AppUserDao();
        u.userID = uid;
        u.deviceToken = BmobUTDIDUtil.DeviceID();
        u.fcmToken = XApp.getInstance().getCacheFcmToken();
        u.rateFlag = AppSettings.getInstance().getRateUs();
        u.loginMode = mode.ordinal();
        return u;
    }

    /**
     * Partition key of the table; it starts as "" rather than null, so hashKey() and isVisitor()
     * have a value even before an ID is set.
     */
    @DynamoDBHashKey
    @DynamoDBAttribute
    private String userID = "";

    @DynamoDBAttribute
    private String avatar;

    @DynamoDBAttribute
    private String email;

    @DynamoDBAttribute
    private String name;

    @DynamoDBAttribute
    private boolean rateFlag;

    @DynamoDBAttribute
    private String loginToken;

    @DynamoDBAttribute
    private String deviceToken;

    @DynamoDBAttribute
    private String fcmToken;

    @DynamoDBAttribute
    private int loginMode = AuthUI.LoginMode.mode_device.ordinal();

    @DynamoDBAttribute
    private long actionTime;

    @DynamoDBAttribute
    private boolean shelfMirgate = false;

    /**
     * Not persisted with this table; filled through setCoreData or created on first getCoreData.
     */
    @DynamoDBIgnore
    private UserCoreData coreData;

    @DynamoDBAttribute
    private boolean transShelfV2 = false;

    /**
     * Every instance starts with the current device ID, including ones created without a factory;
     * setDeviceToken replaces it.
     */
    public AppUserDao() {
        deviceToken = BmobUTDIDUtil.DeviceID();
    }


	/**
	 * Object.clone makes a field-by-field copy, so the copy shares the same UserCoreData object as
	 * the original. Returns null if clone throws.
	 */
	@DynamoDBIgnore
    public AppUserDao copy(){
	    try {
            return (AppUserDao) this.clone();
        }catch (CloneNotSupportedException e){
	        e.printStackTrace();
	        return null;
        }

    }

    @Override
    public Object hashKey() {
        return userID;
    }

    @Override
    public void setHashKey(Object key) {
        // The key must be non-null, since toString() is called on it.
        userID = key.toString();
    }

    public long getActionTime() {
        return actionTime;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Creates a default UserCoreData for the current userID on first call and keeps it, so later
     * calls return the same object. Calling this also makes the derived VIP and diamond getters
     * see data.
     */
    public UserCoreData getCoreData() {

        if(coreData == null){
            coreData = UserCoreData.defaultDeviceUserCoreData(userID);
        }
        return coreData;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getEmail() {
        return email;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getName() {
        return name;
    }

    @DynamoDBIgnore
    public int getUserDiamonds() {
        // Reads the field without creating it: a user whose core data was never set or fetched
        // reports 0 diamonds.
        return coreData != null ? coreData.getDiamonds() : 0;
    }

    public String getUserID() {
        return userID;
    }

    @DynamoDBIgnore
    public long getUserVipExpired() {
        return coreData != null ? coreData.getVipExpired() : 0L;
    }

    public boolean isRateFlag() {
        return rateFlag;
    }

    public boolean isShelfMirgate() {
        return shelfMirgate;
    }

    public boolean isTransShelfV2() {
        return transShelfV2;
    }

    @DynamoDBIgnore
    public boolean isUserRemoveAd() {
        return coreData != null && coreData.isRemoveAd();
    }

    @DynamoDBIgnore
    public final boolean isUserSuperVIP() {
        return coreData != null && coreData.isSuperVIP();
    }

    @DynamoDBIgnore
    public final boolean isUserVIP() {

        return coreData != null && coreData.isVip();
    }

    @DynamoDBIgnore
    public boolean isVisitor() {
        // Both checks must hold. A device-mode user whose userID differs from the default device
        // ID, or a default-ID user in another login mode, is not a visitor.
        return loginMode == AuthUI.LoginMode.mode_device.ordinal() && DDBIDHelper.defaultDeviceUserID().equals(userID);
    }

    public AppUserDao setActionTime(long actionTime) {
        this.actionTime = actionTime;
        return this;
    }

    public AppUserDao setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    /**
     * Stamps this user's current userID onto the given core data, overwriting whatever ID it had.
     * Set userID first, because setUserID does not pass a later change on.
     */
    public synchronized AppUserDao setCoreData(@NonNull UserCoreData coreData) {

        this.coreData = coreData;
        this.coreData.setUserID(userID);
        return this;
    }

    public AppUserDao setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
        return this;
    }

    public AppUserDao setEmail(String email) {
        this.email = email;
        return this;
    }

    public AppUserDao setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
        return this;
    }

    public AppUserDao setLoginMode(int userLoginMode) {
        this.loginMode = userLoginMode;
        return this;
    }

    public AppUserDao setLoginToken(String loginToken) {
        this.loginToken = loginToken;
        return this;
    }

    public AppUserDao setName(String name) {
        this.name = name;
        return this;
    }

    public AppUserDao setRateFlag(boolean rateFlag) {
        this.rateFlag = rateFlag;
        return this;
    }

    public AppUserDao setShelfMirgate(boolean shelfMirgate) {
        this.shelfMirgate = shelfMirgate;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained.
     */
    public void setTransShelfV2(boolean transShelfV2) {
        this.transShelfV2 = transShelfV2;
    }

    /**
     * Only changes this record; a core data object already attached keeps the old ID.
     */
    public AppUserDao setUserID(String userID) {
        this.userID = userID;
        return this;
    }
}
