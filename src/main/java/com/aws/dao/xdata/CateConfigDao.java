/*
 * Maps a category-configuration item of the xdata DynamoDB table: an xid hash key, an app code, a
 * version number and a list of CateChannelDoc channels. isEmpty reports whether any channel is
 * present and is excluded from the mapped attributes.
 */
package com.aws.dao.xdata;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.aws.dao.doc.CateChannelDoc;
import com.aws.ddb.DDBObj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DynamoDBTable(tableName="xdata")
public class CateConfigDao implements Serializable, DDBObj {

    /**
     * Starts as an empty string; setXid or setHashKey supplies the key.
     */
    @DynamoDBAttribute @DynamoDBHashKey
    public String xid="";

   @DynamoDBAttribute
    public int appcode;

    @DynamoDBAttribute
    public long ver;

    /**
     * Starts as an empty list, but setChannels can replace it with null, which isEmpty treats as
     * empty.
     */
    public List<CateChannelDoc> channels = new ArrayList<CateChannelDoc>();

    public int getAppcode() {
        return appcode;
    }

    public List<CateChannelDoc> getChannels() {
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

    @DynamoDBIgnore
    public boolean isEmpty() {
        // True for a null list or a list with no entries; false once at least one channel is
        // present.
        return(channels!=null && !channels.isEmpty())?false:true;
    }

    public void setAppcode(int appcode) {
        this.appcode = appcode;
    }

    public void setChannels(List<CateChannelDoc> channels) {
        // Keeps the given list reference without copying, so later changes to it show here.
        this.channels = channels;
    }

    @Override
    public void setHashKey(Object o) {
        xid = o.toString();
    }

    public void setVer(long ver) {
        this.ver = ver;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }
}
