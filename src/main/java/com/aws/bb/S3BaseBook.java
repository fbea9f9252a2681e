/*
 * Plain serializable book record with public fields and chained setters, each returning this so
 * calls can be strung together. Every field starts non-null: strings at "", words at 0, isFinished
 * false and tags an empty list. The DAO classes copy their columns into a new instance through
 * toStoreBook, while this class's own toStoreBook hands back itself.
 */
package com.aws.bb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class S3BaseBook implements IS3BaseBook, Serializable {

    public S3BaseBook() {

    }

    /**
     * The fields are public, so code can write them directly and skip the setters; both paths
     * change the same value.
     */
    public String hId = "";
    public String gethId() {
        return hId;
    }

    public S3BaseBook sethId(String hId) {
        this.hId = hId;
        return this;
    }


    public String bookId = "";

    public String getBookId() {
        return bookId;
    }

    public S3BaseBook setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }


    public String bookName = "";

    public String getBookName() {
        return bookName;
    }

    public S3BaseBook setBookName(String bookName) {
        this.bookName = bookName;
        return this;
    }


    public String author = "";

    public String getAuthor() {
        return author;
    }

    public S3BaseBook setAuthor(String author) {
        this.author = author;
        return this;
    }


    public String cover = "";

    public String getCover() {
        return cover;
    }

    public S3BaseBook setCover(String cover) {
        this.cover = cover;
        return this;
    }


    public String brief = "";

    public String getBrief() {
        // Strips one leading colon from the returned text and leaves the stored brief as it is,
        // so "::abc" always reads as ":abc". A null brief throws here.
        if(brief.startsWith(":")){
            return brief.substring(1,brief.length());
        }
        return brief;
    }

    public S3BaseBook setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    public int words = 0;

    public int getWords() {
        return words;
    }

    public S3BaseBook setWords(int words) {
        this.words = words;
        return this;
    }


    public boolean isFinished = false;

    public boolean getIsFinished() {
        return isFinished;
    }

    public S3BaseBook setIsFinished(boolean isFinished) {
        this.isFinished = isFinished;
        return this;
    }


    public String lastChapterName = "";

    public String getLastChapterName() {
        return lastChapterName;
    }

    public S3BaseBook setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
        return this;
    }


    public String author_write_time = "";

    public String getAuthor_write_time() {
        return author_write_time;
    }

    public S3BaseBook setAuthor_write_time(String author_write_time) {
        this.author_write_time = author_write_time;
        return this;
    }


    public String serverUpdateDate = "";

    public String getServerUpdateDate() {
        return serverUpdateDate;
    }

    public S3BaseBook setServerUpdateDate(String serverUpdateDate) {
        this.serverUpdateDate = serverUpdateDate;
        return this;
    }

    public String category = "";

    public String getCategory() {
        return category;
    }

    public S3BaseBook setCategory(String category) {
        this.category = category;
        return this;
    }


    /**
     * Each object gets its own new list, so two books built with the no-arg constructor do not
     * share tags until setTags assigns one.
     */
    public List<String> tags = new ArrayList<>();

    public List<String> getTags() {
        return tags;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up through
     * getTags.
     */
    public S3BaseBook setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }


    /**
     * Returns the same object, not a copy, so changes made through the result change this book.
     */
    @Override
    public S3BaseBook toStoreBook() {
        return this;
    }
}
