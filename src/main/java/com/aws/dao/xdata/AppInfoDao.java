/*
 * Holds the application-info item of the xdata DynamoDB table as a mapped bean, with xid as its
 * hash key; hashKey returns xid, and setHashKey or setXid replaces it. Every field gets its value
 * from its initializer: build-config constants, fixed strings, XDataIDHelper ids, or null where
 * none is given. So defaults() and the no-arg constructor give a record that can be used before
 * any stored values arrive. Equality and hashing read only appCode, so two records with the same
 * app code compare equal whatever their other fields hold.
 */
package com.aws.dao.xdata;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.aws.ddb.DDBObj;
import com.milevia.reader.BuildConfig;

import java.io.Serializable;

@DynamoDBTable(tableName = "xdata")
public class AppInfoDao implements Serializable, DDBObj {



    /**
     * XDataIDHelper computes the default key when each instance is created, so no setXid call is
     * needed before the object serves as a key.
     */
    @DynamoDBAttribute @DynamoDBHashKey
    public String xid= XDataIDHelper.AppInfoId();

    /**
     * Starts as the app code compiled into the build; equals and hashCode depend on this field
     * alone.
     */
    @DynamoDBAttribute
    private int appCode = BuildConfig.appcode;


    @DynamoDBAttribute
    private String pkgName ="com.fenrivex.dreamreader";


    @DynamoDBAttribute
    private String gpUri = "market://details?id=com.fenrivex.dreamreader&pl=dlg0";


    /**
     * Starts as the version code of the running build.
     */
    @DynamoDBAttribute
    private int verCode = BuildConfig.VERSION_CODE;

    /**
     * Starts from a fixed string rather than from the build configuration, unlike verCode.
     */
    private String verName = "1.2.3";


    /**
     * Integer switches start at 0; only recommendFlag starts at 1.
     */
    @DynamoDBAttribute
    private int upflag = 0;

    @DynamoDBAttribute
    private int mode = 0;

    /**
     * Starts as an empty string rather than null.
     */
    @DynamoDBAttribute
    private String htmlLog ="" ;

    @DynamoDBAttribute
    private String femail = "support@reader.example";

    /**
     * This id and the three other list ids below are computed by XDataIDHelper when the object is
     * created.
     */
    @DynamoDBAttribute
    private String recommendLId = XDataIDHelper.defaultRListId();

    @DynamoDBAttribute
    private String shelfRecommendId = XDataIDHelper.shelfRecommendListId();

    @DynamoDBAttribute
    private String searchRLId = XDataIDHelper.searchRecommendListId();

    /**
     * apkUrl, appName, webUrl and brief have no initializer and stay null until their setters are
     * called.
     */
    @DynamoDBAttribute
    private String apkUrl;


    @DynamoDBAttribute
    private String appName;

    @DynamoDBAttribute
    private String baseUrl = "reader.example";

    @DynamoDBAttribute
    private String webUrl;

    @DynamoDBAttribute
    private int recommendFlag = 1;

    @DynamoDBAttribute
    private String searchOutRLId = XDataIDHelper.defaultOutRListId();

    @DynamoDBAttribute
    private String brief;


    @DynamoDBAttribute
    private int    vipFlag        = 0; //vip switch



    public AppInfoDao() {
    }

    /**
     * Same as the no-arg constructor: every field keeps its initializer value.
     */
    public static AppInfoDao defaults() {
        return new AppInfoDao();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppInfoDao)) return false;

        AppInfoDao appInfoDao = (AppInfoDao) o;

        // Only appCode is compared; for example, two records with app code 7 but different xid or
        // verCode are equal.
        if (getAppCode() != appInfoDao.getAppCode()) return false;


        return true;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public int getAppCode() {
        return appCode;
    }

    public String getAppName() {
        return appName;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBrief() {
        return brief;
    }


    public String getFemail() {
        return femail;
    }

    public String getGpUri() {
        return gpUri;
    }

    public String getHtmlLog() {
        return htmlLog;
    }

    public int getMode() {
        return mode;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getRecommendFlag() {
        return recommendFlag;
    }

    public String getRecommendLId() {
        return recommendLId;
    }

    public int getUpflag() {
        return upflag;
    }

    public int getVerCode() {
        return verCode;
    }

    public String getVerName() {
        return verName;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getXid() {
        return xid;
    }

    @Override
    public int hashCode() {
        // Returns appCode itself, so equal records always share a hash, as equals requires.
        return getAppCode();
    }

    @Override
    public Object hashKey() {
        // Exposes xid as the DDBObj key, the same value getXid returns.
        return xid;
    }

    /**
     * The setters for apkUrl, appCode, appName, brief, gpUri and pkgName return this, so calls can
     * be chained; the other setters return void.
     */
    public AppInfoDao setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public AppInfoDao setAppCode(int appCode) {
        this.appCode = appCode;
        return this;
    }

    public AppInfoDao setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public AppInfoDao setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    public void setFemail(String femail) {
        this.femail = femail;
    }

    public AppInfoDao setGpUri(String gpUri) {
        this.gpUri = gpUri;
        return this;
    }

    @Override
    public void setHashKey(Object o) {
        // Stores the text form of the given key; a null argument throws NullPointerException from
        // toString.
        this.xid = o.toString();
    }

    public void setHtmlLog(String htmlLog) {
        this.htmlLog = htmlLog;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public AppInfoDao setPkgName(String pkgName) {
        this.pkgName = pkgName;
        return this;
    }

    public void setRecommendFlag(int recommendFlag) {
        this.recommendFlag = recommendFlag;
    }

    public void setRecommendLId(String recommendLId) {
        this.recommendLId = recommendLId;
    }

    public void setUpflag(int upflag) {
        this.upflag = upflag;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }


    public String getShelfRecommendId() {
        return shelfRecommendId;
    }

    public void setShelfRecommendId(String shelfRecommendId) {
        this.shelfRecommendId = shelfRecommendId;
    }

    public String getSearchRLId() {
        return searchRLId;
    }

    public void setSearchRLId(String searchRLId) {
        this.searchRLId = searchRLId;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }

    public String getSearchOutRLId() {
        return searchOutRLId;
    }

    public void setSearchOutRLId(String searchOutRLId) {
        this.searchOutRLId = searchOutRLId;
    }
    public void setXid(String xid) {
        this.xid = xid;
    }
}
