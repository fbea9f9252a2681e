/*
 * Describes one search site as a nested DynamoDB document with a source type, a display name and
 * an input hint. builtin() supplies the default site tied to BookSource.BOOK_SRC_S3_SPLIT. equals
 * and hashCode both rest on srcType alone, so sites sharing a type count as one in sets and maps
 * whatever their names.
 */
package com.aws.dao.doc;

import android.os.Build;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.app.base.content.BookSource;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

@DynamoDBDocument
public class SearchSiteDoc implements Serializable {
    @DynamoDBAttribute
    public int srcType;

    @DynamoDBAttribute
    public String name;

    @DynamoDBAttribute
    public String searchHint;

    public SearchSiteDoc() {

    }

    /**
     * Builds the default entry through the setters; its name and hint are fixed text written as
     * Unicode escapes.
     */
    public static SearchSiteDoc builtin() {
        SearchSiteDoc site = new SearchSiteDoc();

        site.setSrcType(BookSource.BOOK_SRC_S3_SPLIT);
        site.setName("\u7ad9\u5185");
        site.setSearchHint("\u652f\u6301\u3010\u4e66\u540d/\u4f5c\u8005\u3011");

        return site;
    }

    public SearchSiteDoc(int srcType, String name, String searchHint) {
        this.srcType = srcType;
        this.name = name;
        this.searchHint = searchHint;
    }

    public String getName() {
        return name;
    }

    public String getSearchHint() {
        return searchHint;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSearchHint(String searchHint) {
        this.searchHint = searchHint;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    @Override
    public int hashCode() {
        // Both branches yield the same hash, since Objects.hash delegates to Arrays.hashCode over
        // the boxed value; for srcType 5 that is 31 + 5 = 36. The check only keeps Objects off
        // platforms older than KITKAT.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Objects.hash(this.srcType) : Arrays.hashCode(new Object[]{Integer.valueOf(this.srcType)});
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An exact class match is required, so a subclass instance is never equal even with the
        // same srcType.
        if (o == null || SearchSiteDoc.class != o.getClass()) {
            return false;
        }
        SearchSiteDoc b = (SearchSiteDoc) o;
        return this.srcType == b.srcType;
    }
}
