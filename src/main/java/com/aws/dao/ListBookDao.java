/*
 * Maps one entry of a book list to the DynamoDB table "plistBook". pId is the partition key naming
 * the list and orderId is the sort key giving the entry's position, so a query on one pId returns
 * that list's books ordered by orderId. Each entry also carries enough book detail (title, cover,
 * author, latest chapter) to show the list without loading the full book. equals and hashCode use
 * bookid only, not the (pId, orderId) key, so the same book at two positions or in two lists
 * compares equal. Fields are public and also have plain void getters and setters.
 */
package com.aws.dao;

import android.os.Build;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.aws.ddb.DDBObj;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * The table name is written inline here rather than kept in a constant as the other tables are.
 */
@DynamoDBTable(tableName = "plistBook")
public class ListBookDao implements Serializable, DDBObj {

    /**
     * Partition key shared by all entries of one list; hashKey and setHashKey read and write it.
     */
    @DynamoDBAttribute
    @DynamoDBHashKey
    public String pId;

    /**
     * Sort key within a list; two entries with the same pId and orderId address the same item.
     */
    @DynamoDBAttribute
    @DynamoDBRangeKey
    public int orderId;

    /**
     * Not a key attribute; it is what equality and hashing compare.
     */
    @DynamoDBAttribute
    public String bookid;

    @DynamoDBAttribute
    public String cover;

    @DynamoDBAttribute
    public String title;

    @DynamoDBAttribute
    public String author;

    @DynamoDBAttribute
    public String brief;

    /**
     * This and the later string and number fields default to "", false or 0, so a record missing
     * them still returns non-null text.
     */
    @DynamoDBAttribute
    public String cateName = "";

    @DynamoDBAttribute
    public long lastUpdateTime;

    @DynamoDBAttribute
    public boolean finished = false;

    @DynamoDBAttribute
    public int words = 0;

    @DynamoDBAttribute
    public String lastedChapterName = "";

    @DynamoDBAttribute
    public String lastedChapterUrl = "";

    public ListBookDao() {
    }

    /**
     * Compares bookid only, so this object's bookid must be non-null before equals is called.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || ListBookDao.class != obj.getClass()) return false;

        ListBookDao bm = (ListBookDao) obj;
        return bookid.equals(bm.bookid);
    }

    public String getAuthor() {
        return author;
    }

    public String getBookid() {
        return bookid;
    }

    public String getBrief() {
        return brief;
    }

    public String getCateName() {
        return cateName;
    }

    public String getCover() {
        return cover;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getLastedChapterName() {
        return lastedChapterName;
    }

    public String getLastedChapterUrl() {
        return lastedChapterUrl;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getTitle() {
        return title;
    }

    public int getWords() {
        return words;
    }

    public String getpId() {
        return pId;
    }


    @Override
    public int hashCode() {

        // Same value on both branches; java.util.Objects is only used from API 19 (KITKAT) on.
        // Hashing bookid alone keeps it consistent with equals.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Objects.hash(bookid) : Arrays.hashCode(new Object[]{bookid});

    }

    public boolean isFinished() {
        return finished;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public void setHashKey(Object key) {
        // Sets only the list ID; orderId has to be set separately to form the full key.
        pId = key.toString();
    }

    @Override
    public Object hashKey() {
        // Returns the list ID, not the book ID, even though equality is based on bookid.
        return pId;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setLastedChapterName(String lastedChapterName) {
        this.lastedChapterName = lastedChapterName;
    }

    public void setLastedChapterUrl(String lastedChapterUrl) {
        this.lastedChapterUrl = lastedChapterUrl;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWords(int words) {
        this.words = words;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }
}
