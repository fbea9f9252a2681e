/*
 * Carries the settings for one content source as a nested DynamoDB document: base addresses with a
 * backup, a search address, a default directory, a content rule with ordered key/value
 * replacements, a search switch and a title. An instance is made either empty, as the mapper
 * needs, or fully through the long constructor, and is then read back through getters.
 */
package com.aws.dao.doc;

import androidx.annotation.NonNull;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DynamoDBDocument
public class DataParserDoc implements Serializable {

    @DynamoDBAttribute
    @NonNull
    public int srcType;

    /**
     * Starts as an empty list so a doc made with the no-arg constructor can be iterated; the full
     * constructor and setBaseUrl replace this reference with whatever list is passed, null
     * included.
     */
    @DynamoDBAttribute
    public List<String> baseUrl = new ArrayList<>();

    @DynamoDBAttribute
    public String bakBaseUrl;

    @DynamoDBAttribute
    public String searchUrl;

    @DynamoDBAttribute
    public String defaultDirPath;

    /**
     * No constructor parameter or accessor touches status, so it stays 0 unless written directly
     * through the public field.
     */
    @DynamoDBAttribute
    public int status;

    //内容替换规则
    @DynamoDBAttribute
    public List<StringKVDoc> contentReplacements = new ArrayList<>();

    //内容解析规则
    @DynamoDBAttribute
    public String contentRegRule;

    @DynamoDBAttribute
    public boolean searchEnabled;

    @DynamoDBAttribute
    public String title;

    /**
     * The DynamoDB mapper needs a no-argument constructor so it can create the object before
     * filling its attributes.
     */
    public DataParserDoc() {

    }

    /**
     * Assigns every field except status from its parameter; both lists are stored by reference,
     * not copied, so later changes the caller makes to them show up in this doc.
     */
    public DataParserDoc(int srcType, List<String> baseUrl, String bakBaseUrl,
                         String searchUrl, String defaultDirPath,
                         String contentRegRule, List<StringKVDoc> contentReplacements,
                         boolean searchEnabled, String title) {
        this.srcType = srcType;
        this.baseUrl = baseUrl;
        this.bakBaseUrl = bakBaseUrl;
        this.searchUrl = searchUrl;
        this.contentRegRule = contentRegRule;
        this.contentReplacements = contentReplacements;

        this.defaultDirPath = defaultDirPath;
        this.searchEnabled = searchEnabled;
        this.title = title;
    }

    public String getBakBaseUrl() {
        return bakBaseUrl;
    }

    public List<String> getBaseUrl() {
        return baseUrl;
    }

    public String getContentRegRule() {
        return contentRegRule;
    }

    public List<StringKVDoc> getContentReplacements() {
        return contentReplacements;
    }

    public String getDefaultDirPath() {
        return defaultDirPath;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public int getSrcType() {
        return srcType;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    public void setBakBaseUrl(String bakBaseUrl) {
        this.bakBaseUrl = bakBaseUrl;
    }

    public void setBaseUrl(List<String> baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setContentRegRule(String contentRegRule) {
        this.contentRegRule = contentRegRule;
    }

    public void setContentReplacements(List<StringKVDoc> contentReplacements) {
        this.contentReplacements = contentReplacements;
    }

    public void setDefaultDirPath(String defaultDirPath) {
        this.defaultDirPath = defaultDirPath;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    /**
     * Unlike the other setters here, this one returns this, so new DataParserDoc().setSrcType(2)
     * can be used directly as an expression.
     */
    public DataParserDoc setSrcType(int srcType) {
        this.srcType = srcType;
        return this;
    }
}
