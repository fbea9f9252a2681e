/*
 * A generic row of the xdata table that pairs a string key with a single string value. tabName
 * feeds the table annotation and is ignored as an attribute. Both fields start as empty strings.
 * setXid and setXdata return this, so a row can be built in one chained expression.
 */
package com.aws.dao.xdata;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.aws.ddb.DDBObj;

import java.io.Serializable;

/**
 * 说明：通用唯一key保存着
 */

@DynamoDBTable(tableName = XKeyDao.tabName)
public class XKeyDao implements Serializable, DDBObj {

    @DynamoDBIgnore
    public final static String tabName = "xdata";



    @DynamoDBHashKey
    @DynamoDBAttribute
    private String xid = "";

    @DynamoDBAttribute
    private String xdata = "";


    public String getXdata() {
        return xdata;
    }

    public String getXid(){
        return xid;
    }

    @Override
    public Object hashKey() {
        return xid;
    }

    /**
     * Stores the key's string form, and a null key throws NullPointerException.
     */
    @Override
    public void setHashKey(Object hashKey) {
        this.xid = hashKey.toString();
    }

    public XKeyDao setXdata(String xdata) {
        this.xdata = xdata;
        return this;
    }

    public XKeyDao setXid(String xid){
        this.xid = xid;
        return this;
    }
}
