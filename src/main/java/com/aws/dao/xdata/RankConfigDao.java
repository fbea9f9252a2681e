/*
 * Holds the ranking channel list for one app as a row of the xdata table, with an app code and a
 * version number beside it. xid starts empty, so a caller sets the key before use.
 */
package com.aws.dao.xdata;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.aws.dao.doc.RankChannelDoc;
import com.aws.ddb.DDBObj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明：排行榜渠道配置
 */

@DynamoDBTable(tableName = "xdata")
public class RankConfigDao implements Serializable, DDBObj {

    @DynamoDBAttribute
    @DynamoDBHashKey
    public String xid="";


    /**
     * Starts as an empty list, but setChannels or the mapper can replace it with null, and
     * isEmpty() covers that case.
     */
    public List<RankChannelDoc> channels = new ArrayList<>(); // 渠道列表

    @DynamoDBAttribute
    public int appcode;//应用号

    @DynamoDBAttribute
    public long ver;//版本

    /**
     * True for a null or empty channel list, so one call guards both cases before iterating.
     */
    @DynamoDBIgnore
    public boolean isEmpty(){
        return channels==null|| channels.isEmpty();
    }


    public int getAppcode() {
        return appcode;
    }

    public List<RankChannelDoc> getChannels() {
        return channels;
    }

    public long getVer() {
        return ver;
    }

    public String getXid() {
        return xid;
    }

    @Override
    public Object hashKey() {
        return xid;
    }

    public void setAppcode(int appcode) {
        this.appcode = appcode;
    }

    public void setChannels(List<RankChannelDoc> channels) {
        this.channels = channels;
    }

    @Override
    public void setHashKey(Object hashKey) {
        this.xid = hashKey.toString();
    }

    public void setVer(long ver) {
        this.ver = ver;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }
}
