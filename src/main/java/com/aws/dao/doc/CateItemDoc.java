/*
 * Describes one entry inside a category channel as a nested DynamoDB document of public fields
 * with bean accessors. It does not override equals or hashCode, so two entries compare by
 * reference only.
 */
package com.aws.dao.doc;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;

import java.io.Serializable;

@DynamoDBDocument
public class CateItemDoc implements Serializable {
    /**
     * The getter is isBookstatus rather than getBookstatus, following the JavaBean is-prefix
     * convention for boolean properties.
     */
    @DynamoDBAttribute
    public boolean bookstatus;

    @DynamoDBAttribute
    public String cloud_path;

    @DynamoDBAttribute
    public String cover;

    @DynamoDBAttribute
    public String pid;

    @DynamoDBAttribute
    public String title;

    /**
     * A plain int with no range check, so any stored value is accepted and returned unchanged.
     */
    @DynamoDBAttribute
    public int top_status;

    public String getCloud_path() {
        return cloud_path;
    }

    public String getCover() {
        return cover;
    }

    public String getPid() {
        return pid;
    }

    public String getTitle() {
        return title;
    }

    public int getTop_status() {
        return top_status;
    }

    public boolean isBookstatus() {
        return bookstatus;
    }

    public void setBookstatus(boolean bookstatus) {
        this.bookstatus = bookstatus;
    }

    public void setCloud_path(String cloud_path) {
        this.cloud_path = cloud_path;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTop_status(int top_status) {
        this.top_status = top_status;
    }
}
