/*
 * Holds one app entry's descriptive fields as a DynamoDB document nested inside other items. Its
 * setters return the same instance, so a whole entry can be built in one chained expression such
 * as new AppInfoDoc().setAppName(n).setAppCode(3). Identity rests on appCode alone through
 * matching equals and hashCode.
 */
package com.aws.dao.doc;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;

import java.io.Serializable;

@DynamoDBDocument
public class AppInfoDoc implements Serializable {
    @DynamoDBAttribute
    private String apkUrl;   //APK文件的URL

    @DynamoDBAttribute
    private int appCode;

    @DynamoDBAttribute
    private String appName;   //应用名

    @DynamoDBAttribute
    private String brief;   //简介

    @DynamoDBAttribute
    private String gpUrl;   //商店地址

    @DynamoDBAttribute
    private String pkgName;   //pkgName:包名

    public AppInfoDoc setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public AppInfoDoc setAppCode(int appCode) {
        this.appCode = appCode;
        return this;
    }

    public AppInfoDoc setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public AppInfoDoc setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    public AppInfoDoc setGpUrl(String gpUrl) {
        this.gpUrl = gpUrl;
        return this;
    }

    public AppInfoDoc setPkgName(String pkgName) {
        this.pkgName = pkgName;
        return this;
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

    public String getBrief() {
        return brief;
    }

    public String getGpUrl() {
        return gpUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    /**
     * Uses appCode itself as the hash, which keeps it consistent with equals: two docs with
     * appCode 7 both hash to 7 and compare equal.
     */
    @Override
    public int hashCode() {
        return getAppCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof AppInfoDoc))
            return false;
        AppInfoDoc appInfoDoc = (AppInfoDoc) o;
        return getAppCode() == appInfoDoc.getAppCode();
    }
}
