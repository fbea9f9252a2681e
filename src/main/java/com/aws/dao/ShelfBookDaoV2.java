/*
 * Maps a user's bookshelf entry to a row of the DynamoDB table "xappshelf" with the same
 * attributes as ShelfBookDao, but keyed by userId as hash key and a separate dbId as range key.
 * bookId is thus an ordinary attribute, and one user may hold several rows that carry the same
 * bookId under different dbId values. create sets only userId, so dbId stays null until setDbId is
 * called, and a row needs both key parts before it can be stored or loaded. equals and hashCode
 * cover bookId, userId and dbId together, and lastReadTime is again the range key of a secondary
 * index.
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
 * The annotation needs a compile-time constant, hence the static tabName; DynamoDBIgnore keeps it
 * from being mapped as an attribute.
 */
@DynamoDBTable(tableName = ShelfBookDaoV2.tabName)
public class ShelfBookDaoV2 implements Serializable {

    @DynamoDBIgnore
    public static final String tabName = "xappshelf";

    /**
     * Not part of the table key here; equals and hashCode compare it alongside dbId.
     */
    @DynamoDBAttribute
    private String bookId = "";
    /**
     * Hash key. Starts as the four-letter text "null", not a Java null, until create or setUserId
     * replaces it.
     */
    @DynamoDBAttribute
    @DynamoDBHashKey
    private String userId = "null";

    /**
     * Range key with no initialiser, so it is null on every new instance, including those from
     * create, until setDbId assigns it.
     */
    @DynamoDBAttribute
    @DynamoDBRangeKey
    private String dbId;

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
     * Public and also reachable through its getter and setter, so writes can bypass
     * setChapter_count.
     */
    @DynamoDBAttribute
    public int chapter_count = 0;
    @DynamoDBAttribute
    private int mNewChapterCnt = 0;
    /**
     * Written by two setLastUpdateTime overloads, one taking Long and one taking long; see both
     * below for how a call picks between them.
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
     * Range key of the secondary index named "userId-lastReadTime-index". Set to the millisecond
     * time of construction, so every new instance starts with that value until it is overwritten.
     */
    @DynamoDBAttribute
    @DynamoDBIndexRangeKey(globalSecondaryIndexName = "userId-lastReadTime-index")
    private long lastReadTime = System.currentTimeMillis();



    /**
     * Sets only the hash key; the caller must still call setDbId before the object names a full
     * row.
     */
    @DynamoDBIgnore
    public static ShelfBookDaoV2 create(String userId){
        ShelfBookDaoV2 shelfBook = new ShelfBookDaoV2();
        shelfBook.setUserId(userId);
        return shelfBook;
    }

    /**
     * Compares three fields in order, bookId, then dbId, then userId, each null-safe with two
     * nulls counting as equal. Because bookId is included, two objects with the same userId and
     * dbId, and so the same table row, are unequal if their bookId differs.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShelfBookDaoV2)){
            return false;
        }
        ShelfBookDaoV2 o = (ShelfBookDaoV2)obj;
        if (getBookId() != null ? !getBookId().equals(o.getBookId())
                : o.getBookId() != null) {
            return false;
        }
        if (getDbId() != null ? !getDbId().equals(o.getDbId())
                : o.getDbId() != null) {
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

    public String getDbId() {
        return dbId;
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
     * Boxes the primitive field, so it never returns null.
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
     * Folds the same three fields equals uses, a null field adding 0. Example: with bookId, userId
     * and dbId hashing to 1, 2 and 3, the result is (1 * 31 + 2) * 31 + 3 = 33 * 31 + 3 = 1026.
     */
    @Override
    public int hashCode() {
        return ((getBookId() != null ? getBookId().hashCode() : 0) * 31 +
                (getUserId() != null ? getUserId().hashCode() : 0)) * 31 +
                (getDbId() != null ? getDbId().hashCode() : 0);
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isNeedLoadDirectory() {
        return needLoadDirectory;
    }

    public ShelfBookDaoV2 setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    public ShelfBookDaoV2 setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    public ShelfBookDaoV2 setCategory(String category) {
        this.category = category;
        return this;
    }

    public ShelfBookDaoV2 setChapter_count(int chapter_count) {
        this.chapter_count = chapter_count;
        return this;
    }

    /**
     * Returns void, so it ends any chain; it completes the key that create leaves open.
     */
    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public ShelfBookDaoV2 setDirId(String dirId) {
        this.dirId = dirId;
        return this;
    }

    public ShelfBookDaoV2 setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public ShelfBookDaoV2 setFinished(boolean finished) {
        this.finished = finished;
        return this;
    }

    public ShelfBookDaoV2 setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
        return this;
    }

    /**
     * Chosen when the argument is a Long object. It unboxes it, so null throws
     * NullPointerException, and it returns this for chaining.
     */
    public ShelfBookDaoV2 setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        return this;
    }

    /**
     * Returns void, so it cannot be chained.
     */
    public void setLatestChapterId(String latestChapterId) {
        this.latestChapterId = latestChapterId;
    }

    public ShelfBookDaoV2 setNeedLoadDirectory(boolean needLoadDirectory) {
        this.needLoadDirectory = needLoadDirectory;
        return this;
    }

    public ShelfBookDaoV2 setReadOffset(int readOffset) {
        this.readOffset = readOffset;
        return this;
    }

    public ShelfBookDaoV2 setSort(int sort) {
        this.sort = sort;
        return this;
    }

    public ShelfBookDaoV2 setTagList(String tagList) {
        this.tagList = tagList;
        return this;
    }

    public ShelfBookDaoV2 setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        return this;
    }

    public ShelfBookDaoV2 setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public ShelfBookDaoV2 setWords(int words) {
        this.words = words;
        return this;
    }

    public ShelfBookDaoV2 setmAuthorName(String mAuthorName) {
        this.mAuthorName = mAuthorName;
        return this;
    }

    public ShelfBookDaoV2 setmBookName(String mBookName) {
        this.mBookName = mBookName;
        return this;
    }

    public ShelfBookDaoV2 setmCoverUrl(String mCoverUrl) {
        this.mCoverUrl = mCoverUrl;
        return this;
    }

    public ShelfBookDaoV2 setmLastReadChapterId(String mLastReadChapterId) {
        this.mLastReadChapterId = mLastReadChapterId;
        return this;
    }

    public ShelfBookDaoV2 setmLastReadChapterName(String mLastReadChapterName) {
        this.mLastReadChapterName = mLastReadChapterName;
        return this;
    }

    /**
     * Returns void, so it cannot be chained.
     */
    public void setmLastReadChapterUrl(String mLastReadChapterUrl) {
        this.mLastReadChapterUrl = mLastReadChapterUrl;
    }

    public ShelfBookDaoV2 setmLastUpdateChapterId(String mLastUpdateChapterId) {
        this.mLastUpdateChapterId = mLastUpdateChapterId;
        return this;
    }

    public ShelfBookDaoV2 setmNewChapterCnt(int mNewChapterCnt) {
        this.mNewChapterCnt = mNewChapterCnt;
        return this;
    }

    public ShelfBookDaoV2 setmReadPercent(int mReadPercent) {
        this.mReadPercent = mReadPercent;
        return this;
    }

    /**
     * A plain long argument picks this overload, because an exact primitive match wins over
     * boxing, and it returns void. So create(u).setLastUpdateTime(5L).setSort(1) does not compile,
     * while passing Long.valueOf(5L) selects the chaining overload.
     */
    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
