/*
 * Maps one user's bookshelf entry to a row of the DynamoDB table "appshelf" through the mobile
 * DynamoDBMapper annotations, with userId as hash key and bookId as range key, so a user can have
 * at most one row per book. The static create factory fills just those two key fields, and the
 * setters fill the rest; most setters return the object so calls chain. equals and hashCode
 * compare the same two key fields, so sets and maps in memory match entries the same way the table
 * does. Apart from the key, lastReadTime is declared as the range key of a secondary index, and
 * every other field is a plain stored attribute.
 */
package com.aws.dao;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.io.Serializable;

/**
 * The annotation needs a compile-time constant, so it reads the static tabName; DynamoDBIgnore
 * keeps that constant out of the attribute mapping.
 */
@DynamoDBTable(tableName = ShelfBookDao.tabName)
public class ShelfBookDao implements Serializable {

    @DynamoDBIgnore
    public static final String tabName = "appshelf";

    /**
     * Range key: within one userId, rows are told apart and kept in order by this string, so two
     * books for the same user need different values here.
     */
    @DynamoDBAttribute
    @DynamoDBRangeKey
    private String bookId = "";
    /**
     * Hash key. A new instance holds the four-letter text "null", not a Java null, until create or
     * setUserId replaces it, so equals and hashCode see a non-null value.
     */
    @DynamoDBAttribute
    @DynamoDBHashKey
    private String userId = "null";

    @DynamoDBAttribute
    private String mBookName;
    @DynamoDBAttribute
    private String mAuthorName;
    @DynamoDBAttribute
    private String category;
    @DynamoDBAttribute
    private String mCoverUrl;
    @DynamoDBAttribute
    private String dirId;
    @DynamoDBAttribute
    private String tagList;
    @DynamoDBAttribute
    private String brief;
    /**
     * Public as well as reachable through getChapter_count and setChapter_count, so it can be
     * written either way without going through the setter.
     */
    @DynamoDBAttribute
    public int chapter_count = 0;
    @DynamoDBAttribute
    private int mNewChapterCnt = 0;
    /**
     * Kept as a primitive, so a freshly built object reads 0; getLastUpdateTime and
     * setLastUpdateTime box and unbox it as Long.
     */
    @DynamoDBAttribute
    private long lastUpdateTime = 0;
    @DynamoDBAttribute
    private int mReadPercent = 0;
    @DynamoDBAttribute
    private String mLastUpdateChapterId;
    @DynamoDBAttribute
    private String mLastReadChapterId = "";
    @DynamoDBAttribute
    private String mLastReadChapterName = "";
    @DynamoDBAttribute
    private String mLastReadChapterUrl = "";
    @DynamoDBAttribute
    private String latestChapterId = ""; //最后一章chapterId
    @DynamoDBAttribute
    private int words;
    @DynamoDBAttribute
    private boolean needLoadDirectory = false;
    @DynamoDBAttribute
    private int readOffset = 0;
    @DynamoDBAttribute
    private int sort = 0;
    //是否书已经完结
    @DynamoDBAttribute
    private boolean finished = true;

    @DynamoDBAttribute
    private long updateTime = 0l;
    @DynamoDBAttribute
    private String downloadUrl = "";
    /**
     * Range key of the secondary index named "userId-lastReadTime-index". The initialiser runs on
     * every construction, so each new instance, whether from create or from the mapper, starts
     * with the millisecond time it was built until setLastReadTime or a loaded value overwrites
     * it.
     */
    @DynamoDBAttribute
    @DynamoDBIndexRangeKey(globalSecondaryIndexName = "userId-lastReadTime-index")
    private long lastReadTime = System.currentTimeMillis();



    /**
     * Returns an instance whose table key is complete while every other field keeps its declared
     * default, so it can address a stored row before anything else is set.
     */
    @DynamoDBIgnore
    public static ShelfBookDao create(String userId, String bookId){
        ShelfBookDao shelfBook = new ShelfBookDao();
        shelfBook.setUserId(userId);
        shelfBook.setBookId(bookId);
        return shelfBook;
    }

    /**
     * Two entries with the same userId and bookId are equal even if reading progress, names or
     * times differ. bookId is checked first with a null-safe test and a mismatch returns early;
     * userId decides the rest, and two null values count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShelfBookDao)){
            return false;
        }
        ShelfBookDao o = (ShelfBookDao)obj;
        if (getBookId() != null ? !getBookId().equals(o.getBookId())
                : o.getBookId() != null) {
            return false;
        }

        return getUserId() != null ? getUserId().equals(o.getUserId())
                : o.getUserId() == null;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBrief() {
        return brief;
    }

    public String getCategory() {
        return category;
    }

    public int getChapter_count() {
        return chapter_count;
    }

    public String getDirId() {
        return dirId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getLatestChapterId() {
        return latestChapterId;
    }

    public int getReadOffset() {
        return readOffset;
    }

    public int getSort() {
        return sort;
    }

    public String getTagList() {
        return tagList;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public int getWords() {
        return words;
    }

    public String getmAuthorName() {
        return mAuthorName;
    }

    public String getmBookName() {
        return mBookName;
    }

    public String getmCoverUrl() {
        return mCoverUrl;
    }

    public String getmLastReadChapterId() {
        return mLastReadChapterId;
    }

    public String getmLastReadChapterName() {
        return mLastReadChapterName;
    }

    public String getmLastReadChapterUrl() {
        return mLastReadChapterUrl;
    }

    public String getmLastUpdateChapterId() {
        return mLastUpdateChapterId;
    }

    public int getmNewChapterCnt() {
        return mNewChapterCnt;
    }

    public int getmReadPercent() {
        return mReadPercent;
    }

    /**
     * Uses the same two fields as equals, so equal objects always hash alike; a null field adds 0.
     * Example: if bookId hashes to 5 and userId to 7, the result is 5 * 31 + 7 = 162.
     */
    @Override
    public int hashCode() {
        return (getBookId() != null ? getBookId().hashCode() : 0) * 31 +
                (getUserId() != null ? getUserId().hashCode() : 0);
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isNeedLoadDirectory() {
        return needLoadDirectory;
    }

    /**
     * Like most setters here, returns this so calls chain, as in create(u,
     * b).setmBookName(n).setSort(1).
     */
    public ShelfBookDao setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    public ShelfBookDao setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    public ShelfBookDao setCategory(String category) {
        this.category = category;
        return this;
    }

    public ShelfBookDao setChapter_count(int chapter_count) {
        this.chapter_count = chapter_count;
        return this;
    }

    public ShelfBookDao setDirId(String dirId) {
        this.dirId = dirId;
        return this;
    }

    public ShelfBookDao setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public ShelfBookDao setFinished(boolean finished) {
        this.finished = finished;
        return this;
    }

    public ShelfBookDao setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
        return this;
    }

    /**
     * Unboxes its argument into the primitive field, so passing null throws NullPointerException.
     */
    public ShelfBookDao setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        return this;
    }

    /**
     * Returns void, unlike most setters, so it can only end a chain.
     */
    public void setLatestChapterId(String latestChapterId) {
        this.latestChapterId = latestChapterId;
    }

    public ShelfBookDao setNeedLoadDirectory(boolean needLoadDirectory) {
        this.needLoadDirectory = needLoadDirectory;
        return this;
    }

    public ShelfBookDao setReadOffset(int readOffset) {
        this.readOffset = readOffset;
        return this;
    }

    public ShelfBookDao setSort(int sort) {
        this.sort = sort;
        return this;
    }

    public ShelfBookDao setTagList(String tagList) {
        this.tagList = tagList;
        return this;
    }

    public ShelfBookDao setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        return this;
    }

    public ShelfBookDao setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public ShelfBookDao setWords(int words) {
        this.words = words;
        return this;
    }

    public ShelfBookDao setmAuthorName(String mAuthorName) {
        this.mAuthorName = mAuthorName;
        return this;
    }

    public ShelfBookDao setmBookName(String mBookName) {
        this.mBookName = mBookName;
        return this;
    }

    public ShelfBookDao setmCoverUrl(String mCoverUrl) {
        this.mCoverUrl = mCoverUrl;
        return this;
    }

    public ShelfBookDao setmLastReadChapterId(String mLastReadChapterId) {
        this.mLastReadChapterId = mLastReadChapterId;
        return this;
    }

    public ShelfBookDao setmLastReadChapterName(String mLastReadChapterName) {
        this.mLastReadChapterName = mLastReadChapterName;
        return this;
    }

    /**
     * Also returns void, so it cannot sit in the middle of a setter chain.
     */
    public void setmLastReadChapterUrl(String mLastReadChapterUrl) {
        this.mLastReadChapterUrl = mLastReadChapterUrl;
    }

    public ShelfBookDao setmLastUpdateChapterId(String mLastUpdateChapterId) {
        this.mLastUpdateChapterId = mLastUpdateChapterId;
        return this;
    }

    public ShelfBookDao setmNewChapterCnt(int mNewChapterCnt) {
        this.mNewChapterCnt = mNewChapterCnt;
        return this;
    }

    public ShelfBookDao setmReadPercent(int mReadPercent) {
        this.mReadPercent = mReadPercent;
        return this;
    }
}
