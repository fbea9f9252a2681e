/*
 * Groups a title with a list of ranking items as one nested DynamoDB document. The data list
 * starts empty, so a new channel can be iterated without a null check.
 */
package com.aws.dao.doc;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DynamoDBDocument
public class RankChannelDoc implements Serializable {
    @DynamoDBAttribute
    public List<RankItemDoc> data = new ArrayList<>();

    @DynamoDBAttribute
    public String title;

    public List<RankItemDoc> getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Stores the caller's list reference as-is, so changes through either reference are shared;
     * null removes the empty-list default.
     */
    public void setData(List<RankItemDoc> data) {
        this.data = data;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
