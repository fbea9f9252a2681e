/*
 * Maps one row of the timebook table and converts it into the shared S3BaseBook form. Unlike the
 * search and tag tables, the sort key here is rId and bookId is an ordinary attribute, so one hId
 * can hold the same bookId several times under different rId values. Fields start as empty
 * strings, 0, false or an empty list, and the setters return this for chaining. toStoreBook copies
 * the book fields but not rId, so the sort key is dropped once a row becomes an S3BaseBook.
 */
package com.aws.dao;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.aws.bb.IS3BaseBook;
import com.aws.bb.S3BaseBook;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DynamoDBTable(tableName = TimeBookDao.tabName)
public class TimeBookDao implements IS3BaseBook, Serializable {

    public static final String tabName = "timebook";

    @DynamoDBAttribute
    @DynamoDBHashKey
    private String hId = "";

    /**
     * Sort key: together with hId it names one row, so two saves that share hId and rId replace
     * each other even when their bookId differs.
     */
    @DynamoDBAttribute
    @DynamoDBRangeKey
    private String rId = "";


    /**
     * Stored as a plain attribute, so it takes no part in identifying the row and may repeat under
     * one hId.
     */
    @DynamoDBAttribute
    private String bookId = "";

    @DynamoDBAttribute
    private String bookName = "";
    @DynamoDBAttribute
    private String author = "";
    @DynamoDBAttribute
    private String cover = "";
    @DynamoDBAttribute
    private String brief = "";
    @DynamoDBAttribute
    private int words = 0;
    @DynamoDBAttribute
    private boolean isFinished = false;
    @DynamoDBAttribute
    private String lastChapterName = "";
    @DynamoDBAttribute
    private String author_write_time = "";
    @DynamoDBAttribute
    private String serverUpdateDate = "";

    @DynamoDBAttribute
    private String category = "";

    @DynamoDBAttribute
    private List<String> tags = new ArrayList<String>();

    public TimeBookDao() {
    }

    /**
     * Sets only the partition key; rId stays empty until setrId is called, so the object does not
     * yet name a single row.
     */
    public TimeBookDao(String hash) {
        hId = hash;
    }


    public String getrId() {
        return rId;
    }

    public TimeBookDao setrId(String rId) {
        this.rId = rId;
        return this;
    }

    public String gethId() {
        return hId;
    }

    public TimeBookDao sethId(String hId) {
        this.hId = hId;
        return this;
    }

    public String getBookId() {
        return bookId;
    }

    public TimeBookDao setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    public String getBookName() {
        return bookName;
    }

    public TimeBookDao setBookName(String bookName) {
        this.bookName = bookName;
        return this;
    }

    public String getAuthor() {
        return author;
    }

    public TimeBookDao setAuthor(String author) {
        this.author = author;
        return this;
    }

    public String getCover() {
        return cover;
    }

    public TimeBookDao setCover(String cover) {
        this.cover = cover;
        return this;
    }

    public String getBrief() {
        return brief;
    }

    public TimeBookDao setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    public int getWords() {
        return words;
    }

    public TimeBookDao setWords(int words) {
        this.words = words;
        return this;
    }

    public boolean getIsFinished() {
        return isFinished;
    }

    public TimeBookDao setIsFinished(boolean isFinished) {
        this.isFinished = isFinished;
        return this;
    }

    public String getLastChapterName() {
        return lastChapterName;
    }

    public TimeBookDao setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
        return this;
    }

    public String getAuthor_write_time() {
        return author_write_time;
    }

    public TimeBookDao setAuthor_write_time(String author_write_time) {
        this.author_write_time = author_write_time;
        return this;
    }

    public String getServerUpdateDate() {
        return serverUpdateDate;
    }

    public TimeBookDao setServerUpdateDate(String serverUpdateDate) {
        this.serverUpdateDate = serverUpdateDate;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public TimeBookDao setCategory(String category) {
        this.category = category;
        return this;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object's tags.
     */
    public List<String> getTags() {
        return tags;
    }

    public TimeBookDao setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }


    /**
     * Builds a new S3BaseBook and copies thirteen fields, all except rId, so two timebook rows
     * that differ only in rId convert to S3BaseBook objects with the same values. isFinished is
     * read straight from the field, and the tags list object is passed on with no copy made here.
     */
    @Override
    public S3BaseBook toStoreBook() {
        S3BaseBook base = new S3BaseBook();
        base.setAuthor(this.getAuthor());
        base.setAuthor_write_time(this.getAuthor_write_time());
        base.setBookId(this.getBookId());
        base.setBookName(this.getBookName());
        base.setBrief(this.getBrief());
        base.setCategory(this.getCategory());
        base.sethId(this.gethId());
        base.setCover(this.getCover());
        base.setIsFinished(this.isFinished);
        base.setLastChapterName(this.getLastChapterName());
        base.setServerUpdateDate(this.getServerUpdateDate());
        base.setTags(this.getTags());
        base.setWords(this.getWords());
        return base;
    }
}
