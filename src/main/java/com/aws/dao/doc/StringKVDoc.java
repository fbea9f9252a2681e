/*
 * Pairs two strings as a nested DynamoDB document and serves as the element type of
 * DataParserDoc's ordered contentReplacements list. The no-arg constructor serves the mapper, and
 * the two-argument one builds a pair in a single step.
 */
package com.aws.dao.doc;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;

@DynamoDBDocument
public class StringKVDoc implements java.io.Serializable {
    @DynamoDBAttribute
    public String strKK;

    @DynamoDBAttribute
    public String strVal;

    public StringKVDoc() {

    }

    public StringKVDoc(String strKK, String strVal) {
        this.strKK = strKK;
        this.strVal = strVal;
    }

    public String getStrKK() {
        return strKK;
    }

    public String getStrVal() {
        return strVal;
    }

    public void setStrKK(String strKK) {
        this.strKK = strKK;
    }

    public void setStrVal(String strVal) {
        this.strVal = strVal;
    }
}
