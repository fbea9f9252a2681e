/*
 * Maps one feedback item for the AWS DynamoDB mapper, with fRId as hash key and fID as range key.
 * A new object fills its own keys and both dates: fRId from getFId(), fID from "fID" plus the
 * current milliseconds, and qDate and rDate from the clock. getNewFeedBack then replaces the hash
 * key with the given id.
 */
package com.aws.dao;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.aws.UserUtil;

import java.io.Serializable;

@DynamoDBTable(tableName = FeedBackDao.tabName)
public class FeedBackDao implements Serializable {

    @DynamoDBIgnore
    public final static String tabName = "feedback";

    @DynamoDBAttribute
    @DynamoDBHashKey
    private String fRId = FeedBackDao.getFId();

    public String getfRId() {
        return fRId;
    }

    public FeedBackDao setfRId(String fRId) {
        this.fRId = fRId;
        return this;
    }

    @DynamoDBAttribute
    @DynamoDBRangeKey
    private String fID = "fID"+System.currentTimeMillis();

    public String getfID() {
        return fID;
    }

    public FeedBackDao setfID(String fID) {
        this.fID = fID;
        return this;
    }

    @DynamoDBAttribute
    private long qDate = System.currentTimeMillis();

    public long getqDate() {
        return qDate;
    }

    public FeedBackDao setqDate(long qDate) {
        this.qDate = qDate;
        return this;
    }

    @DynamoDBAttribute
    private long rDate = System.currentTimeMillis();

    public long getrDate() {
        return rDate;
    }

    public FeedBackDao setrDate(long rDate) {
        this.rDate = rDate;
        return this;
    }


    @DynamoDBAttribute
    private String qcontent = "";

    public String getQcontent() {
        return qcontent;
    }

    public FeedBackDao setQcontent(String qcontent) {
        this.qcontent = qcontent;
        return this;
    }

    @DynamoDBAttribute
    private String replyContent = "";

    public String getReplyContent() {
        return replyContent;
    }

    public FeedBackDao setReplyContent(String replyContent) {
        this.replyContent = replyContent;
        return this;
    }

    /**
     * Boxed Boolean, so unlike the primitive fields it can hold null if a setter stores null.
     */
    @DynamoDBAttribute
    private Boolean replyVflag = false;

    public Boolean getReplyVflag() {
        return replyVflag;
    }

    public FeedBackDao setReplyVflag(Boolean replyVflag) {
        this.replyVflag = replyVflag;
        return this;
    }

    @DynamoDBIgnore
    public static FeedBackDao getNewFeedBack(String fId) {
        FeedBackDao dao = new FeedBackDao();
        dao.setfRId(fId);
        return dao;
    }

    @DynamoDBIgnore
    public static String getFId() {
        return "1000" + UserUtil.getUID();
    }

    public static String getTabName() {
        return tabName;
    }
}
