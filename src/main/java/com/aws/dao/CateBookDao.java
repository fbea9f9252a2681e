/*
 * Maps one item of the DynamoDB table "catebook" to a Java object for the AWS DynamoDB mapper,
 * with hId as hash key and rId as range key. Each column is a private field read through a getter
 * and written through a chained setter that returns this. toStoreBook copies every column except
 * rId into a new S3BaseBook. The rest of the app can then handle catebook rows the same way as
 * rankbook rows.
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

/**
 * The table name is the constant tabName, which S3DBMapper also compares against when it picks a
 * query helper.
 */
@DynamoDBTable(tableName = CateBookDao.tabName)
public class CateBookDao implements IS3BaseBook, Serializable {

    public final static String tabName = "catebook";

    /**
     * The mapper needs this no-argument constructor to build objects from items; the fields keep
     * their defaults until the mapper sets them.
     */
    public CateBookDao() {
    }

    /**
     * Sets only the hash key; rId and the other columns stay at their empty defaults.
     */
    public CateBookDao(String hId) {
        this.hId = hId;
    }

    /**
     * Range key: together with hId it identifies one item, so two objects with the same hId and
     * different rId are separate rows.
     */
    @DynamoDBAttribute
    @DynamoDBRangeKey
    private String rId="";
    public String getrId() {
        return rId;
    }

    public CateBookDao setrId(String rId) {
        this.rId = rId;
        return this;
    }

    @DynamoDBAttribute
    @DynamoDBHashKey
    private String hId = "";
    public String gethId() {
        return hId;
    }

    public CateBookDao sethId(String hId) {
        this.hId = hId;
        return this;
    }


    @DynamoDBAttribute
    private String bookId = "";
    public String getBookId() {
        return bookId;
    }

    public CateBookDao setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    @DynamoDBAttribute
    private String bookName = "";
    public String getBookName() {
        return bookName;
    }

    public CateBookDao setBookName(String bookName) {
        this.bookName = bookName;
        return this;
    }

    @DynamoDBAttribute
    private String author = "";
    public String getAuthor() {
        return author;
    }

    public CateBookDao setAuthor(String author) {
        this.author = author;
        return this;
    }

    @DynamoDBAttribute
    private String cover = "";
    public String getCover() {
        return cover;
    }

    public CateBookDao setCover(String cover) {
        this.cover = cover;
        return this;
    }

    @DynamoDBAttribute
    private String brief = "";
    public String getBrief() {
        return brief;
    }

    public CateBookDao setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    @DynamoDBAttribute
    private int words = 0;
    public int getWords() {
        return words;
    }

    public CateBookDao setWords(int words) {
        this.words = words;
        return this;
    }

    @DynamoDBAttribute
    private boolean isFinished = false;
    public boolean getIsFinished() {
        return isFinished;
    }

    public CateBookDao setIsFinished(boolean isFinished) {
        this.isFinished = isFinished;
        return this;
    }


    @DynamoDBAttribute
    private String lastChapterName = "";
    public String getLastChapterName() {
        return lastChapterName;
    }

    public CateBookDao setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
        return this;
    }

    @DynamoDBAttribute
    private String author_write_time = "";
    public String getAuthor_write_time() {
        return author_write_time;
    }

    public CateBookDao setAuthor_write_time(String author_write_time) {
        this.author_write_time = author_write_time;
        return this;
    }

    @DynamoDBAttribute
    private String serverUpdateDate = "";
    public String getServerUpdateDate() {
        return serverUpdateDate;
    }

    public CateBookDao setServerUpdateDate(String serverUpdateDate) {
        this.serverUpdateDate = serverUpdateDate;
        return this;
    }

    @DynamoDBAttribute
    private String category = "";
    public String getCategory() {
        return category;
    }

    public CateBookDao setCategory(String category) {
        this.category = category;
        return this;
    }

    @DynamoDBAttribute
    private List<String> tags = new ArrayList<>();
    public List<String> getTags() {
        return tags;
    }

    public CateBookDao setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }


    /**
     * Builds a new S3BaseBook on each call, but tags passes the same list object, so editing the
     * result's tags also edits this object's list. rId has no field in S3BaseBook and is dropped.
     */
    @Override
    public S3BaseBook toStoreBook() {
        S3BaseBook bb = new S3BaseBook();
        bb.setAuthor(getAuthor());
        bb.setAuthor_write_time(getAuthor_write_time());
        bb.setBookId(getBookId());
        bb.setBookName(getBookName());
        // Brief is passed as stored; S3BaseBook.getBrief drops one leading colon on read, so a
        // stored ":x" reads back as "x".
        bb.setBrief(getBrief());
        bb.setCategory(getCategory());
        bb.sethId(gethId());
        bb.setCover(getCover());
        // Reads the field directly instead of calling getIsFinished; both give the same value.
        bb.setIsFinished(isFinished);
        bb.setLastChapterName(getLastChapterName());
        bb.setServerUpdateDate(getServerUpdateDate());
        bb.setTags(getTags());
        bb.setWords(getWords());
        return bb;
    }

}
