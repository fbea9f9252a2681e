/*
 * Describes one entry in a ranking channel as a nested DynamoDB document of public fields with
 * bean accessors. Compared with a category entry, it carries a list_type int in place of a cover
 * and a book status flag, and it likewise keeps reference equality.
 */
package com.aws.dao.doc;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;

import java.io.Serializable;

@DynamoDBDocument
public class RankItemDoc implements Serializable {
    @DynamoDBAttribute
    public String cloud_path;

    /**
     * A plain int that this class never checks, so any stored value passes through unchanged.
     */
    @DynamoDBAttribute
    public int list_type;

    @DynamoDBAttribute
    public String pid;

    @DynamoDBAttribute
    public String title;

    @DynamoDBAttribute
    public int top_status;


    public String getCloud_path() {
        return cloud_path;
    }

    public int getList_type() {
        return list_type;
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

    public void setCloud_path(String cloud_path) {
        this.cloud_path = cloud_path;
    }

    public void setList_type(int list_type) {
        this.list_type = list_type;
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
