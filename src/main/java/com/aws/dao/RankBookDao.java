/*
 * Maps one item of the DynamoDB table "rankbook" for the AWS DynamoDB mapper, with hId as hash key
 * and bookId as range key, so a bookId appears at most once under a given hId. Columns are private
 * fields with getters and with chained setters that return this. toStoreBook copies all columns
 * into a new S3BaseBook, so rankbook rows can be handled like rows from the other book tables.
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
 * tabName is also what S3DBMapper matches to choose the rank-book paging helper.
 */
@DynamoDBTable(tableName = RankBookDao.tabName)
public class RankBookDao implements IS3BaseBook, Serializable {

    public final static String tabName = "rankbook";

    /**
     * The no-argument constructor lets the mapper create objects while reading items; every column
     * starts at "", 0, false or an empty list.
     */
    public RankBookDao() {
    }

    /**
     * Sets only the hash key; bookId, the range key, stays "" until setBookId is called.
     */
    public RankBookDao(String hId) {
        this.hId = hId;
    }

    @DynamoDBAttribute
    @DynamoDBHashKey
    private String hId = "";
    public String gethId() {
        return hId;
    }

    public RankBookDao sethId(String hId) {
        this.hId = hId;
        return this;
    }

    /**
     * Range key: unlike CateBookDao, the book id itself is the second half of the primary key, so
     * there is no separate rId column here.
     */
    @DynamoDBAttribute
    @DynamoDBRangeKey
    private String bookId = "";
    public String getBookId() {
        return bookId;
    }

    public RankBookDao setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    @DynamoDBAttribute
    private String bookName = "";
    public String getBookName() {
        return bookName;
    }

    public RankBookDao setBookName(String bookName) {
        this.bookName = bookName;
        return this;
    }

    @DynamoDBAttribute
    private String author = "";
    public String getAuthor() {
        return author;
    }

    public RankBookDao setAuthor(String author) {
        this.author = author;
        return this;
    }

    @DynamoDBAttribute
    private String cover = "";
    public String getCover() {
        return cover;
    }

    public RankBookDao setCover(String cover) {
        this.cover = cover;
        return this;
    }

    @DynamoDBAttribute
    private String brief = "";
    public String getBrief() {
        return brief;
    }

    public RankBookDao setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    @DynamoDBAttribute
    private int words = 0;
    public int getWords() {
        return words;
    }

    public RankBookDao setWords(int words) {
        this.words = words;
        return this;
    }

    @DynamoDBAttribute
    private boolean isFinished = false;
    public boolean getIsFinished() {
        return isFinished;
    }

    public RankBookDao setIsFinished(boolean isFinished) {
        this.isFinished = isFinished;
        return this;
    }


    @DynamoDBAttribute
    private String lastChapterName = "";
    public String getLastChapterName() {
        return lastChapterName;
    }

    public RankBookDao setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
        return this;
    }

    @DynamoDBAttribute
    private String author_write_time = "";
    public String getAuthor_write_time() {
        return author_write_time;
    }

    public RankBookDao setAuthor_write_time(String author_write_time) {
        this.author_write_time = author_write_time;
        return this;
    }

    @DynamoDBAttribute
    private String serverUpdateDate = "";
    public String getServerUpdateDate() {
        return serverUpdateDate;
    }

    public RankBookDao setServerUpdateDate(String serverUpdateDate) {
        this.serverUpdateDate = serverUpdateDate;
        return this;
    }

    @DynamoDBAttribute
    private String category = "";
    public String getCategory() {
        return category;
    }

    public RankBookDao setCategory(String category) {
        this.category = category;
        return this;
    }

    @DynamoDBAttribute
    private List<String> tags = new ArrayList<>();
    public List<String> getTags() {
        return tags;
    }

    public RankBookDao setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }


    /**
     * Returns a new S3BaseBook on each call, with every column copied, the range key bookId
     * included.
     */
    @Override
    public S3BaseBook toStoreBook() {
        S3BaseBook bb = new S3BaseBook();
        bb.setAuthor(getAuthor());
        bb.setAuthor_write_time(getAuthor_write_time());
        bb.setBookId(getBookId());
        bb.setBookName(getBookName());
        // The stored brief goes across unchanged; the leading-colon trim happens only when
        // S3BaseBook.getBrief is read.
        bb.setBrief(getBrief());
        bb.setCategory(getCategory());
        bb.sethId(gethId());
        bb.setCover(getCover());
        bb.setIsFinished(isFinished);
        bb.setLastChapterName(getLastChapterName());
        bb.setServerUpdateDate(getServerUpdateDate());
        // Passes the same list object, so changing the copy's tags list changes this row's list
        // too.
        bb.setTags(getTags());
        bb.setWords(getWords());
        return bb;
    }

}
