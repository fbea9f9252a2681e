/*
 * Represents one book in a listing as a nested DynamoDB document with private fields and bean
 * accessors. Identity is the bookid string: equals and hashCode both look only at it. Sets and
 * maps therefore treat two listings with the same bookid as one entry even when title, chapter or
 * update time differ.
 */
package com.aws.dao.doc;

import android.os.Build;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

@DynamoDBDocument
public class ListBookDoc implements Serializable {
    @DynamoDBAttribute
    private String author;

    @DynamoDBAttribute
    private String bookid;

    @DynamoDBAttribute
    private String brief;

    @DynamoDBAttribute
    private String cateName;

    @DynamoDBAttribute
    private String cover;

    @DynamoDBAttribute
    private boolean finished;

    /**
     * Kept as a raw long with no unit conversion; whatever number is stored comes back unchanged
     * from getLastUpdateTime.
     */
    @DynamoDBAttribute
    private long lastUpdateTime;

    @DynamoDBAttribute
    private String lastedChapterName;

    @DynamoDBAttribute
    private String lastedChapterUrl;

    @DynamoDBAttribute
    private String title;

    @DynamoDBAttribute
    private int words;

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

    public String getTitle() {
        return title;
    }

    public int getWords() {
        return words;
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

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setLastedChapterName(String lastedChapterName) {
        this.lastedChapterName = lastedChapterName;
    }

    public void setLastedChapterUrl(String lastedChapterUrl) {
        this.lastedChapterUrl = lastedChapterUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWords(int words) {
        this.words = words;
    }

    @Override
    public int hashCode() {
        // Both branches give the same number, because Objects.hash(x) is defined as
        // Arrays.hashCode(new Object[]{x}); the check only keeps Objects, added in KITKAT, off
        // older platforms. A null bookid hashes to 31 either way.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Objects.hash(bookid) : Arrays.hashCode(new Object[]{bookid});
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires exactly the same class, not just instanceof, so an instance of a subclass never
        // equals a ListBookDoc.
        if (o == null || ListBookDoc.class != o.getClass()) {
            return false;
        }
        ListBookDoc b = (ListBookDoc) o;
        // Calls equals on this doc's own bookid, so the receiver needs a non-null bookid; a null
        // bookid on the other doc just yields false.
        return bookid.equals(b.bookid);
    }
}
