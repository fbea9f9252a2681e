/*
 * Holds a tag's title and a uri_data string as a nested DynamoDB document with public fields and
 * bean accessors. Neither value is checked or parsed here, and tags compare by reference.
 */
package com.aws.dao.doc;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;

import java.io.Serializable;

@DynamoDBDocument
public class TagDoc implements Serializable {

    @DynamoDBAttribute
    public String title;

    @DynamoDBAttribute
    public String uri_data;

    public String getTitle() {
        return title;
    }

    public String getUri_data() {
        return uri_data;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUri_data(String uri_data) {
        this.uri_data = uri_data;
    }
}
