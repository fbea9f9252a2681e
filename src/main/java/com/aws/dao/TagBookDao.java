/*
 * Maps one row of the tagsbook table and converts it into the shared S3BaseBook form. It carries
 * the same fields, defaults and key layout as SearchBookDao: hId is the partition key and bookId
 * the sort key, so within one hId a book appears at most once, and a later save of the same pair
 * overwrites the earlier row. The fluent setters return this so an object can be filled in a
 * single chain, and toStoreBook hands the data on as an S3BaseBook.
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

@DynamoDBTable(tableName = TagBookDao.tabName)
public class TagBookDao implements IS3BaseBook, Serializable{

    public static final String tabName="tagsbook";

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

    /**
     * Each new object gets its own empty list, so tags added to one instance never appear in
     * another; setTags replaces the list reference rather than copying into it.
     */
    @DynamoDBAttribute
    private List<String> tags=new ArrayList<String>();

    public TagBookDao(){
	}
    /**
     * Fills only hId; the sort key bookId stays an empty string until setBookId is called.
     */
    public TagBookDao(String hash){
        hId=hash;
    }

    public String gethId() {
        return hId;
    }
    public TagBookDao sethId(String hId) {
        this.hId = hId;
        return this;
    }
    public String getBookId() {
        return bookId;
    }
    public TagBookDao setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    public String getBookName() {
        return bookName;
    }
    public TagBookDao setBookName(String bookName) {
        this.bookName = bookName;
        return this;
    }
    public String getAuthor() {
        return author;
    }
    public TagBookDao setAuthor(String author) {
        this.author = author;
        return this;
    }
    public String getCover() {
        return cover;
    }
    public TagBookDao setCover(String cover) {
        this.cover = cover;
        return this;
    }
    public String getBrief() {
        return brief;
    }
    public TagBookDao setBrief(String brief) {
        this.brief = brief;
        return this;
    }
    public int getWords() {
        return words;
    }
    public TagBookDao setWords(int words) {
        this.words = words;
        return this;
    }
    public boolean getIsFinished() {
        return isFinished;
    }
    public TagBookDao setIsFinished(boolean isFinished) {
        this.isFinished = isFinished;
        return this;
    }
    public String getLastChapterName() {
        return lastChapterName;
    }
    public TagBookDao setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
        return this;
    }
    public String getAuthor_write_time() {
        return author_write_time;
    }
    public TagBookDao setAuthor_write_time(String author_write_time) {
        this.author_write_time = author_write_time;
        return this;
    }
    public String getServerUpdateDate() {
        return serverUpdateDate;
    }
    public TagBookDao setServerUpdateDate(String serverUpdateDate) {
        this.serverUpdateDate = serverUpdateDate;
        return this;
    }
    public String getCategory() {
        return category;
    }
    public TagBookDao setCategory(String category) {
        this.category = category;
        return this;
    }
    /**
     * Hands back the stored list itself, so edits made through it change this object.
     */
    public List<String> getTags() {
        return tags;
    }
    public TagBookDao setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    /**
     * Builds a new S3BaseBook and copies all thirteen fields through its setters, reading
     * isFinished straight from the field. The result receives this object's tags list, not a copy
     * made here, and nothing is validated, so empty strings and a zero word count pass straight
     * through.
     */
    @Override
    public S3BaseBook toStoreBook(){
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
