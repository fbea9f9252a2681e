/*
 * Describes one push or ad item as a row of the xdata table. It holds where the item shows
 * (posId), its cover, text and button text, show and click limits, a start and end time, and a
 * data uri. toData() bridges to the local PushDetailData object by copying each field across, so
 * the rest of the app can work with the database type instead of the mapped one. xid starts empty
 * and serves as the item's own key.
 */
package com.aws.dao.xdata;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.aws.ddb.DDBObj;
import com.milevia.db.PushDetailData;

import java.io.Serializable;

@DynamoDBTable(tableName = "xdata")
public class PushDataDao implements Serializable, DDBObj {

    @DynamoDBHashKey
    @DynamoDBAttribute
    public String xid = "";


    @DynamoDBAttribute
    public int posId; // 推送位置

    @DynamoDBAttribute
    public String adCover;//广告封面

    @DynamoDBAttribute
    public String adText;//广告内容

    @DynamoDBAttribute
    public String adOkText;//同意类文案


    public int clickLimit;


    @DynamoDBAttribute
    public int showLimit; // 显示策略

    /**
     * Stored as a raw long; the unit, and any check against the current time, live outside this
     * class.
     */
    @DynamoDBAttribute
    public long startDate; // 开始时间

    @DynamoDBAttribute
    public long endDate; // 结束时间

    @DynamoDBAttribute
    public String dataUri;//数据

    /**
     * Copies all ten fields one to one, renaming xid to pushid; the strings are shared references,
     * not copies. A null dao throws NullPointerException on the first read.
     */
    @DynamoDBIgnore
    public static PushDetailData toData(PushDataDao dao){

        PushDetailData data = new PushDetailData();

        data.pushid = dao.xid;
        data.posId = dao.posId;
        data.adCover = dao.adCover;
        data.adText = dao.adText;
        data.adOkText = dao.adOkText;
        data.showLimit = dao.showLimit;
        data.clickLimit = dao.clickLimit;
        data.startDate = dao.startDate;
        data.endDate = dao.endDate;
        data.dataUri = dao.dataUri;


        return data;
    }

    public String getAdCover() {
        return adCover;
    }

    public String getAdOkText() {
        return adOkText;
    }

    public String getAdText() {
        return adText;
    }

    public int getClickLimit() {
        return clickLimit;
    }

    public String getDataUri() {
        return dataUri;
    }

    public long getEndDate() {
        return endDate;
    }

    public int getPosId() {
        return posId;
    }

    public int getShowLimit() {
        return showLimit;
    }

    public long getStartDate() {
        return startDate;
    }

    public String getXid() {
        return xid;
    }

    /**
     * Returns xid for DDBObj callers, and is ignored by the mapper so it is not saved as an extra
     * attribute.
     */
    @DynamoDBIgnore
    @Override
    public Object hashKey() {
        return xid;
    }

    public void setAdCover(String adCover) {
        this.adCover = adCover;
    }

    public void setAdOkText(String adOkText) {
        this.adOkText = adOkText;
    }

    public void setAdText(String adText) {
        this.adText = adText;
    }

    public void setClickLimit(int clickLimit) {
        this.clickLimit = clickLimit;
    }

    public void setDataUri(String dataUri) {
        this.dataUri = dataUri;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    /**
     * Stores the key's string form, and a null key throws NullPointerException.
     */
    @DynamoDBIgnore
    @Override
    public void setHashKey(Object hashKey) {
        this.xid = hashKey.toString();
    }

    public void setPosId(int posId) {
        this.posId = posId;
    }

    public void setShowLimit(int showLimit) {
        this.showLimit = showLimit;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }
}
