/*
 * Maps one row of the searchbook table to a Java object and converts it into the shared S3BaseBook
 * form. Rows are keyed by hId as partition key and bookId as sort key, so one hId groups many
 * books, and saving a second object with the same pair replaces the first. Every attribute starts
 * as an empty string, 0, false or an empty list, so converting a partly filled object passes those
 * defaults on instead of nulls. Setters return this, which lets a caller fill an object in one
 * chained expression before saving it or calling toStoreBook.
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

@DynamoDBTable(tableName = SearchBookDao.tabName)
public class SearchBookDao implements IS3BaseBook, Serializable{

    public static final String tabName="searchbook";
    @DynamoDBAttribute
    @DynamoDBHashKey
    private String hId="";

    @DynamoDBAttribute
    @DynamoDBRangeKey
    private String bookId="";

    @DynamoDBAttribute
    private String bookName="";
    @DynamoDBAttribute
    private String author="";
    @DynamoDBAttribute
    private String cover="";
    @DynamoDBAttribute
    private String brief="";
    @DynamoDBAttribute
    private int words=0;
    @DynamoDBAttribute
    private boolean isFinished=false;
    @DynamoDBAttribute
    private String lastChapterName="";
    @DynamoDBAttribute
    private String author_write_time="";
    @DynamoDBAttribute
    private String serverUpdateDate="";

    @DynamoDBAttribute
    private String category="";

    @DynamoDBAttribute
    private List<String> tags=new ArrayList<String>();

    public SearchBookDao(){
	}
    /**
     * Sets only the partition key; bookId and all other fields keep their defaults, so the sort
     * key must still be set before the object names a single row.
     */
    public SearchBookDao(String hash){
        hId=hash;
    }

    public String gethId() {
        return hId;
    }
    public SearchBookDao sethId(String hId) {
        this.hId = hId;
        return this;
    }
    public String getBookId() {
        return bookId;
    }
    public SearchBookDao setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    public String getBookName() {
        return bookName;
    }
    public SearchBookDao setBookName(String bookName) {
        this.bookName = bookName;
        return this;
    }
    public String getAuthor() {
        return author;
    }
    public SearchBookDao setAuthor(String author) {
        this.author = author;
        return this;
    }
    public String getCover() {
        return cover;
    }
    public SearchBookDao setCover(String cover) {
        this.cover = cover;
        return this;
    }
    public String getBrief() {
        return brief;
    }
    public SearchBookDao setBrief(String brief) {
        this.brief = brief;
        return this;
    }
    public int getWords() {
        return words;
    }
    public SearchBookDao setWords(int words) {
        this.words = words;
        return this;
    }
    public boolean getIsFinished() {
        return isFinished;
    }
    public SearchBookDao setIsFinished(boolean isFinished) {
        this.isFinished = isFinished;
        return this;
    }
    public String getLastChapterName() {
        return lastChapterName;
    }
    public SearchBookDao setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
        return this;
    }
    public String getAuthor_write_time() {
        return author_write_time;
    }
    public SearchBookDao setAuthor_write_time(String author_write_time) {
        this.author_write_time = author_write_time;
        return this;
    }
    public String getServerUpdateDate() {
        return serverUpdateDate;
    }
    public SearchBookDao setServerUpdateDate(String serverUpdateDate) {
        this.serverUpdateDate = serverUpdateDate;
        return this;
    }
    public String getCategory() {
        return category;
    }
    public SearchBookDao setCategory(String category) {
        this.category = category;
        return this;
    }
    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this object's
     * tags.
     */
    public List<String> getTags() {
        return tags;
    }
    public SearchBookDao setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    /**
     * Copies the thirteen stored fields one by one into a new S3BaseBook. isFinished is read from
     * the field directly, which gives the same value as getIsFinished. The tags list object itself
     * is passed on, with no copy made here. Nothing is validated, so empty strings and a zero word
     * count pass straight through.
     */
    @Override
    public S3BaseBook toStoreBook() {
        S3BaseBook base=new S3BaseBook();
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
