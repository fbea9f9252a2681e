/*
 * Maps the app-metadata item of the xdata DynamoDB table, keyed by an xid that XDataIDHelper
 * computes at construction. It carries a base URL, an app id, a status code, a login state and a
 * nested AppInfoDoc, each starting from its initializer so defaults() is usable at once. Equality
 * and hashing follow appId alone.
 */
package com.aws.dao.xdata;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.aws.dao.doc.AppInfoDoc;
import com.aws.ddb.DDBObj;

import java.io.Serializable;

@DynamoDBTable(tableName = "xdata")
public class AppMetaDao implements Serializable, DDBObj {
    @DynamoDBAttribute
    @DynamoDBHashKey
    public String xid = XDataIDHelper.AppMetaDataId();

    @DynamoDBAttribute
    private String baseUrl = "reader.example";

    /**
     * The default app id is the string "3"; equals and hashCode depend only on this field.
     */
    @DynamoDBAttribute
    private String appId = String.valueOf(3);

    @DynamoDBAttribute
    private int appstatus = 0;

    /**
     * Stays null until setAppDoc is called, so readers must check for null.
     */
    @DynamoDBAttribute
    private AppInfoDoc appDoc = null;

    @DynamoDBAttribute
    private int loginState = 0;

    public AppMetaDao() {
    }

    public static AppMetaDao defaults() {
        return new AppMetaDao();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppMetaDao)) return false;

        AppMetaDao that = (AppMetaDao) o;

        // Null-safe comparison: two records are equal when both app ids are null or both are equal
        // strings.
        return getAppId() != null ? getAppId().equals(that.getAppId()) : that.getAppId() == null;
    }

    public AppInfoDoc getAppDoc() {
        return appDoc;
    }

    public String getAppId() {
        return appId;
    }

    public int getAppstatus() {
        return appstatus;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getLoginState() {
        return loginState;
    }

    public String getXid() {
        return xid;
    }

    @Override
    public int hashCode() {
        // A null app id hashes to 0, matching the null branch of equals.
        return getAppId() != null ? getAppId().hashCode() : 0;
    }

    @Override
    public Object hashKey() {
        return xid;
    }

    /**
     * Excluded from the mapped attributes; only status 0 counts as OK, and any other value, such
     * as 1 or -1, gives false.
     */
    @DynamoDBIgnore
    public boolean isStatusOk() {
        return  (appstatus == 0)?true:false;
    }

    public void setAppDoc(AppInfoDoc appDoc) {
        this.appDoc = appDoc;
    }

    /**
     * Setters for appId, appstatus and baseUrl return this for chaining.
     */
    public AppMetaDao setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public AppMetaDao setAppstatus(int appstatus) {
        this.appstatus = appstatus;
        return this;
    }

    public AppMetaDao setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    @Override
    public void setHashKey(Object o) {
        // Stores the key's text form; null throws NullPointerException.
        this.xid = o.toString();
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }
}
