/*
 * Maps a book's metadata to the DynamoDB table "FullBook", keyed by bookid, with cBId as the
 * partition key of the "cBId-index" global secondary index. Two fields, lastSyncTime and
 * newChapterCount, are ignored by the mapper and exist only in memory. The newChapterCount field
 * drives isUpdate and is cleared by resetUpdateFlag. Identity in equals and hashCode rests on
 * bookid alone, so records with the same ID but different content count as equal in sets and maps.
 * getCover does not return the stored value as-is but passes it through UriHelper.formatImageUrl.
 * Most setters return this for chaining; a few return void.
 */
package com.aws.dao;

import android.os.Build;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.app.base.js.UriHelper;
import com.aws.ddb.DDBObj;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

@DynamoDBTable(tableName = BookDataDao.tabName)
public class BookDataDao implements Serializable, DDBObj {
    /**
     * Ignored by the mapper; it supplies the table name to the class annotation.
     */
    @DynamoDBIgnore
    public static final String tabName = "FullBook";

    /**
     * Only bookid is set; every other field keeps its Java default (null, 0 or false) until
     * filled.
     */
    @DynamoDBIgnore
    public static BookDataDao create(String id) {
        BookDataDao b = new BookDataDao();
        b.setBookid(id);
        return b;
    }

    @DynamoDBAttribute
    @DynamoDBHashKey
    private String bookid;

    @DynamoDBAttribute
    private String title;

    @DynamoDBAttribute
    private String brief;

    @DynamoDBAttribute
    private String author;

    @DynamoDBAttribute
    private String cover;

    @DynamoDBAttribute
    private int status;

    /**
     * 书籍来源
     */
    @DynamoDBAttribute
    private int src_type;

    @DynamoDBAttribute
    private int categoryId;

    @DynamoDBAttribute
    private int chaptercount;

    /**
     * Stored as an int flag; isFinished() reads any non-zero value as finished.
     */
    @DynamoDBAttribute
    private int isFinished;

    @DynamoDBAttribute
    private String latestChapterId;

    @DynamoDBAttribute
    private String latestChapterName;

    @DynamoDBAttribute
    private int words;

    @DynamoDBAttribute
    private long lastUpdateTime;

    /**
     * Partition key of the "cBId-index" global secondary index, so books can also be looked up by
     * this value instead of bookid.
     */
    @DynamoDBAttribute
    @DynamoDBIndexHashKey(globalSecondaryIndexNames = "cBId-index")
    private String cBId;

    @DynamoDBAttribute
    private String tags;

    @DynamoDBAttribute
    private String dirId;

    @DynamoDBAttribute
    private boolean hasDir;

    @DynamoDBAttribute
    private String downloadUrl;

    @DynamoDBAttribute
    private String idUrl;

    @DynamoDBAttribute
    private String dirUrl;

    @DynamoDBAttribute
    private String infoUrl;

    @DynamoDBAttribute
    private String cateName;

    /**
     * Not persisted, so every object built by the mapper starts at 0 regardless of earlier syncs.
     */
    @DynamoDBIgnore
    private long lastSyncTime = 0;

    /**
     * In-memory count of chapters added since the last check; not persisted, so it is lost when
     * the object is reloaded.
     */
    @DynamoDBIgnore
    private int newChapterCount;


    public BookDataDao() {
    }


    /**
     * Equality uses bookid only. This object's bookid must be set, because equals is called on it.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;

        if (obj == null || BookDataDao.class != obj.getClass()) return false;

        BookDataDao bm = (BookDataDao) obj;
        // Title, cover and other fields are not compared, so a stale copy and a fresh copy of the
        // same book are equal.
        return bookid.equals(bm.bookid);
    }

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

    public int getCategoryId() {
        return categoryId;
    }

    public int getChaptercount() {
        return chaptercount;
    }

    public String getCover() {
        // The raw stored value is formatted on every read, so getCover() after setCover(x) may not
        // return x.
        return UriHelper.formatImageUrl(cover);
    }

    public String getDirId() {
        return dirId;
    }

    public String getDirUrl() {
        return dirUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getIdUrl() {
        return idUrl;
    }

    public String getInfoUrl() {
        return infoUrl;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getLatestChapterId() {
        return latestChapterId;
    }

    public String getLatestChapterName() {
        return latestChapterName;
    }

    public int getNewChapterCount() {
        return newChapterCount;
    }

    public int getSrc_type() {
        return src_type;
    }

    public int getStatus() {
        return status;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public int getWords() {
        return words;
    }

    /**
     * Marked ignored so the mapper does not treat this key accessor as an extra attribute.
     */
    @Override
    @DynamoDBIgnore
    public Object hashKey() {
        return bookid;
    }

    public String getcBId() {
        return cBId;
    }


    @Override
    public int hashCode() {

        // Both branches yield the same value, because Objects.hash(x) is defined as
        // Arrays.hashCode over a one-element array. The branch only avoids java.util.Objects,
        // which arrived in API 19 (KITKAT). It hashes bookid alone to stay consistent with equals.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Objects.hash(bookid) : Arrays.hashCode(new Object[]{bookid});
    }

    public boolean isFinished() {
        // For example, isFinished 2 gives true and 0 gives false.
        return getIsFinished() != 0;
    }

    public boolean isHasDir() {
        return hasDir;
    }

    public boolean isUpdate() {
        // Needs both a non-zero new-chapter count and an unfinished book. For example, a count of
        // 3 with isFinished 1 gives false, and a count of 3 with isFinished 0 gives true.
        return newChapterCount != 0 && isFinished == 0;
    }

    public void resetUpdateFlag() {
        // Only the counter is cleared; lastSyncTime and the chapter fields are left unchanged.
        newChapterCount = 0;
    }

    public BookDataDao setAuthor(String author) {
        this.author = author;
        return this;
    }

    public BookDataDao setBookid(String bookid) {
        this.bookid = bookid;
        return this;
    }

    public BookDataDao setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public BookDataDao setCategoryId(int categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    public BookDataDao setChaptercount(int chaptercount) {
        this.chaptercount = chaptercount;
        return this;
    }

    public BookDataDao setCover(String cover) {
        this.cover = cover;
        return this;
    }

    public BookDataDao setDirId(String dirId) {
        this.dirId = dirId;
        return this;
    }

    public void setDirUrl(String dirUrl) {
        this.dirUrl = dirUrl;
    }

    public BookDataDao setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public BookDataDao setHasDir(boolean hasDir) {
        this.hasDir = hasDir;
        return this;
    }

    @Override
    @DynamoDBIgnore
    public void setHashKey(Object key) {
        // Sets the partition key from any object's string form; the key must be non-null.
        bookid = key.toString();
    }

    public void setIdUrl(String idUrl) {
        this.idUrl = idUrl;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    public BookDataDao setIsFinished(int isFinished) {
        this.isFinished = isFinished;
        return this;
    }

    /**
     * Changes only the in-memory timestamp, which the mapper does not save.
     */
    public BookDataDao setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
        return this;
    }

    public BookDataDao setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        return this;
    }

    public BookDataDao setLatestChapterId(String latestChapterId) {
        this.latestChapterId = latestChapterId;
        return this;
    }

    public BookDataDao setLatestChapterName(String latestChapterName) {
        this.latestChapterName = latestChapterName;
        return this;
    }

    public BookDataDao setNewChapterCount(int newChapterCount) {
        this.newChapterCount = newChapterCount;
        return this;
    }

    public BookDataDao setSrc_type(int src_type) {
        this.src_type = src_type;
        return this;
    }

    public BookDataDao setStatus(int status) {
        this.status = status;
        return this;
    }

    public BookDataDao setTags(String tags) {
        this.tags = tags;
        return this;
    }

    public BookDataDao setTitle(String title) {
        this.title = title;
        return this;
    }

    public BookDataDao setWords(int words) {
        this.words = words;
        return this;
    }

    public void setcBId(String cBId) {
        this.cBId = cBId;
    }
}
