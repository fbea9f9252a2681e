/*
 * Holds one parse source's settings as a nested DynamoDB document, so the mapper stores an
 * instance as a map inside another table's item rather than as its own row. Each field is
 * annotated, and its getter repeats the field name as attributeName, so the stored keys match the
 * field names exactly, underscores included. Setters return the instance, so several values can be
 * set in one chained expression.
 */
package com.aws.dao;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;

import java.io.Serializable;

@DynamoDBDocument
public class S3ParserInfo implements Serializable{
    @DynamoDBAttribute
    private int chapter_count;
    
    @DynamoDBAttribute
    private String dir_id;
    
    @DynamoDBAttribute
    private String src_book_id;
    
    @DynamoDBAttribute
    private int src_id;
    
    @DynamoDBAttribute
    private String download_url="";
    
    @DynamoDBAttribute
    private String baseurl="";

    @DynamoDBAttribute(attributeName = "chapter_count")
    public int getChapter_count() {
        return chapter_count;
    }

    public S3ParserInfo setChapter_count(int chapter_count) {
        this.chapter_count = chapter_count;
        return this;
    }

    @DynamoDBAttribute(attributeName = "dir_id")
    public String getDir_id() {
        return dir_id;
    }

    public S3ParserInfo setDir_id(String dir_id) {
        this.dir_id = dir_id;
        return this;
    }

    @DynamoDBAttribute(attributeName = "src_book_id")
    public String getSrc_book_id() {
        return src_book_id;
    }

    public S3ParserInfo setSrc_book_id(String src_book_id) {
        this.src_book_id = src_book_id;
        return this;
    }

    @DynamoDBAttribute(attributeName = "src_id")
    public int getSrc_id() {
        return src_id;
    }

    public S3ParserInfo setSrc_id(int src_id) {
        this.src_id = src_id;
        return this;
    }

    @DynamoDBAttribute(attributeName = "download_url")
    public String getDownload_url() {
        return download_url;
    }

    public S3ParserInfo setDownload_url(String download_url) {
        this.download_url = download_url;
        return this;
    }

    @DynamoDBAttribute(attributeName = "baseurl")
    public String getBaseurl() {
        return baseurl;
    }

    public S3ParserInfo setBaseurl(String baseurl) {
        this.baseurl = baseurl;
        return this;
    }

}
