/*
 * Holds a user's diamonds, VIP flag, VIP expiry and ad-removal flag as a row of the DynamoDB table
 * "userdata", keyed by userID. checkVIP reports whether VIP is active: a VIP whose expiry is zero
 * or negative counts as permanent, and otherwise the expiry, read as seconds or milliseconds, is
 * compared with today. merge folds another record into this one by keeping the stronger value of
 * each field. equals, hashCode and the hashKey and setHashKey pair all work on userID alone.
 */
package com.aws.dao;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.aws.ddb.DDBIDHelper;
import com.aws.ddb.DDBObj;
import com.milevia.firebase.AccountSyncService;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

@DynamoDBTable(tableName = UserCoreData.tabName)
public class UserCoreData implements Serializable, Cloneable, DDBObj {

    @DynamoDBIgnore
    public static final String tabName = "userdata";

    /**
     * Filled from AccountSyncService.getCurrentUserID() on every construction, including inside
     * the factories, which then overwrite it.
     */
    @DynamoDBAttribute
    @DynamoDBHashKey
    private String userID = AccountSyncService.getCurrentUserID();

    @DynamoDBAttribute
    private int diamonds = 0;
    @DynamoDBAttribute
    private long vipExpired = 0;
    @DynamoDBAttribute
    private boolean removeAd = false;
    @DynamoDBAttribute
    private boolean vip = false;

    @DynamoDBIgnore
    public static UserCoreData defaultDeviceUserCoreData(){
        return defaultDeviceUserCoreData(DDBIDHelper.defaultDeviceUserID());
    }

    /**
     * vipExpired is -1 but vip is false, so isSuperVIP and checkVIP both return false for this
     * record.
     */
    @DynamoDBIgnore
    public static UserCoreData defaultDeviceUserCoreData(String userId){
        UserCoreData userCoreData = new UserCoreData();
        userCoreData.setUserID(userId);
        userCoreData.setVip(false);
        userCoreData.setVipExpired(-1);
        userCoreData.setDiamonds(0);
        userCoreData.setRemoveAd(false);
        return userCoreData;
    }

    @DynamoDBIgnore
    public boolean checkVIP(){
        if (isSuperVIP()){
            return true; //永久VIP
        }

        if (!isVip()){
            return false;
        }

        long expireTime = getVipExpired();
        String expireTimeStr = String.valueOf(expireTime);
        DateFormat simpleDateFormat = AccountSyncService.vipExpireDateFormat;

        // 10 digits means seconds, 13 digits means milliseconds
        if (expireTimeStr.length() == 10) {
            // Example: a stored value of 1234567890 has 10 digits and becomes 1234567890000
            // milliseconds.
            expireTime = expireTime * 1000L;
        } else if (expireTimeStr.length() != 13) {
            // Any other length, such as 12 digits, is replaced by the current time before the
            // comparison.
            expireTime = System.currentTimeMillis();
        }

        Date d = new Date(expireTime);
        Calendar cd = Calendar.getInstance();
        cd.setTime(d);
        Calendar cToday = Calendar.getInstance();

        try {
            // Today's value is the current time formatted and parsed again with
            // vipExpireDateFormat, so it keeps only the fields that format prints. VIP is active
            // only when that value lies strictly before the expiry; a parse failure or any other
            // exception is printed and the method returns false.
            cToday.setTime(simpleDateFormat.parse(simpleDateFormat.format(new Date(System.currentTimeMillis()))));
            if (cToday.before(cd)) {
                return true;
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * The class implements Cloneable, so Object.clone does not throw here; it copies field by
     * field, and since every field is a primitive or a String the copy shares nothing that can
     * change.
     */
    @DynamoDBIgnore
    public UserCoreData copy() {
        try {
            return (UserCoreData)clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Two records are equal when their userID matches, whatever their diamonds or VIP state; two
     * null IDs count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UserCoreData)){
            return false;
        }
        UserCoreData o = (UserCoreData)obj;
        return getUserID() != null ? getUserID().equals(o.getUserID()) : o.getUserID() == null;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public String getUserID() {
        return userID;
    }

    public long getVipExpired() {
        return vipExpired;
    }

    @Override
    public int hashCode() {
        return getUserID() != null ? getUserID().hashCode():0;
    }

    public boolean isRemoveAd() {
        return removeAd;
    }

    /**
     * True when vip is set and the expiry is zero or negative, the case checkVIP accepts without
     * looking at dates.
     */
    @DynamoDBIgnore
    public boolean isSuperVIP(){
        return vip && vipExpired <= 0;//永久VIP
    }

    public boolean isVip() {
        return vip;
    }

    //本地版本合并基本原则就是看能享受到哪些权益
    public void merge(UserCoreData righter){
        // Example: this side has vip false, 3 diamonds and removeAd true; righter has vip true,
        // expiry 1234567890 and 5 diamonds. The result is vip true, expiry 1234567890, 5 diamonds
        // and removeAd true. A null argument leaves this object unchanged.
        if (righter == null){
            return;
        }
        removeAd = removeAd || righter.removeAd;
        // Saved before vip is overwritten, because the expiry rule below needs to know whether
        // this side was VIP on its own.
        boolean ownVip = vip;
        vip = vip || righter.vip;

        diamonds = Math.max(diamonds, righter.diamonds);
        //如果是VIP的话，那么选择有永久VIP的
        long expriredVal = 0;
        if (isVip()){
            // The expiry kept is a VIP side's: righter's permanent one (-1), else the own one when
            // this side is VIP, else righter's. If the merged vip is false, the expiry becomes 0.
            if (righter.vip && righter.vipExpired <= 0 ){
                expriredVal = -1;
            } else {
                expriredVal = ownVip ? vipExpired : righter.vipExpired;
            }
        }

        vipExpired = expriredVal;
    }

    public UserCoreData setDiamonds(int diamonds) {
        this.diamonds = diamonds;
        return this;
    }

    /**
     * Stores the argument's toString as userID, so a null argument throws NullPointerException.
     */
    @Override
    @DynamoDBIgnore
    public void setHashKey(Object hashKey) {
        this.userID = hashKey.toString();
    }

    public UserCoreData setRemoveAd(boolean removeAd) {
        this.removeAd = removeAd;
        return this;
    }

    public UserCoreData setUserID(String userID) {
        this.userID = userID;
        return this;
    }

    public UserCoreData setVip(boolean vip) {
        this.vip = vip;
        return this;
    }

    public UserCoreData setVipExpired(long vipExpired) {
        this.vipExpired = vipExpired;
        return this;
    }

    @Override
    @DynamoDBIgnore
    public Object hashKey() {
        return userID;
    }
}
