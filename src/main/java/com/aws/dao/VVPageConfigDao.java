/*
 * Maps one row of the vvconfig table, which describes a script file for an app by its path,
 * version and signature, and converts it into a VVPageConfigItem. Rows are keyed by appId as
 * partition key and vvname as sort key. toVVPageConfig is a static helper, marked so the mapper
 * skips it, that copies all six stored fields into a new item.
 */
package com.aws.dao;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.io.Serializable;

import lib.common.bean.VVPageConfigItem;

@DynamoDBTable(tableName = "vvconfig")
public class VVPageConfigDao  implements Serializable {
    @DynamoDBAttribute
    @DynamoDBHashKey
    private String appId="";

    /**
     * Gives appId a fixed value instead of the empty string in its declaration, so an object built
     * without arguments already has a non-empty partition key.
     */
    public VVPageConfigDao(){
        appId="1000";
    }
    public VVPageConfigDao(String appId){
        this.appId=appId;
    }
    public String getAppId() {
        return appId;
    }
    public VVPageConfigDao setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    /**
     * Sort key with no default, so it stays null until setVvname is called, and an object needs it
     * before it can name a single row.
     */
    @DynamoDBAttribute
    @DynamoDBRangeKey
    private String vvname;

    public String getVvname() {
        return vvname;
    }
    public VVPageConfigDao setVvname(String vvname) {
        this.vvname = vvname;
        return this;
    }


    //js 文件路径
    @DynamoDBAttribute
    private String s3path;

    public String getS3path() {
        return s3path;
    }

    public VVPageConfigDao setS3path(String s3path) {
        this.s3path = s3path;
        return this;
    }

    //js 版本
    @DynamoDBAttribute
    private long ver;

    public long getVer() {
        return ver;
    }

    public VVPageConfigDao setVer(long ver) {
        this.ver = ver;
        return this;
    }


    //js 签名算法
    @DynamoDBAttribute
    private String sigType;

    public String getSigType() {
        return sigType;
    }

    public VVPageConfigDao setSigType(String sigType) {
        this.sigType = sigType;
        return this;
    }

    //js 签名内容
    @DynamoDBAttribute
    private String sigContent;

    public String getSigContent() {
        return sigContent;
    }

    public VVPageConfigDao setSigContent(String sigContent) {
        this.sigContent = sigContent;
        return this;
    }

    /**
     * Reads each field of dao through its getter, so a null dao throws NullPointerException at the
     * first call. Nothing is checked, so null path or signature values pass straight through.
     */
    @DynamoDBIgnore
    public static VVPageConfigItem toVVPageConfig(VVPageConfigDao dao) {

        VVPageConfigItem config = new VVPageConfigItem();

        config.setAppId(dao.getAppId());
        config.setS3path(dao.getS3path());
        config.setSigContent(dao.getSigContent());
        config.setSigType(dao.getSigType());
        config.setVer(dao.getVer());
        config.setVvname(dao.getVvname());

        return config;
    }

}
