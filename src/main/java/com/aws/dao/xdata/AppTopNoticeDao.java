/*
 * Maps a notice item of the xdata DynamoDB table: an xid hash key, a target URL and an integer
 * position, with hashKey and setHashKey exposing the key through DDBObj.
 */
package com.aws.dao.xdata;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.aws.ddb.DDBObj;

import java.io.Serializable;

@DynamoDBTable(tableName = "xdata")
public class AppTopNoticeDao implements Serializable, DDBObj  {
    /**
     * Starts as an empty string; setXid or setHashKey supplies the real key.
     */
    @DynamoDBAttribute
    @DynamoDBHashKey
    public String xid = "";

    @DynamoDBAttribute
    public String goUrl;

    @DynamoDBAttribute
    public int pos;




    public String getGoUrl() {
        return goUrl;
    }

    public int getPos() {
        return pos;
    }

    public String getXid() {
        return xid;
    }

    @Override
    public Object hashKey() {
        return xid;
    }

    public void setGoUrl(String goUrl) {
        this.goUrl = goUrl;
    }

    @Override
    public void setHashKey(Object o) {
        // Any key object is accepted through its toString; null throws NullPointerException.
        xid = o.toString();
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }
}
