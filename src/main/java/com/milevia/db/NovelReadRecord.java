/*
 * Room entity for the reading history table t_bookhistory, with one row per book per account
 * through the dbId and uid key. createFromFullBook starts a record at the very beginning: percent
 * and offset 0, blank chapter fields, and readTime set to now. Progress is then carried by the
 * read fields and their setters, and equality and hashing follow the dbId and uid pair.
 */
package com.milevia.db;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import com.app.base.bb.IReaded;
import com.app.base.js.UriHelper;
import com.milevia.bean.IBaseReadings;
import com.milevia.firebase.AccountSyncService;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

@Entity(tableName = "t_bookhistory", primaryKeys = {"dbId", "uid"})
public class NovelReadRecord implements IBaseReadings, Serializable, IReaded {

    @ColumnInfo
    public String author;
    @ColumnInfo
    public String bookName;

    @ColumnInfo
    public String brief;

    // Private, so Room reads and writes it through getCateName and setCateName; the same holds for
    // the three private chapter fields below.
    @ColumnInfo
    private String cateName;
    @ColumnInfo
    public String cover;

    @NonNull
    @ColumnInfo
    public String dbId;

    @ColumnInfo
    private String readChapterId;
    @ColumnInfo
    private String readChapterName;
    @ColumnInfo
    private String readChapterUrl;

    // cateName is not set here and stays null; uid is the account current at call time.
    public static final NovelReadRecord createFromFullBook(BookData fullBook) {
        NovelReadRecord book = new NovelReadRecord();
        book.dbId = fullBook.getDbIdSafty();
        book.uid = AccountSyncService.getCurrentUserID();
        book.srcId = fullBook.getSrcId();
        book.readPercent = 0;
        book.bookName = fullBook.getTitle();
        book.author = fullBook.getAuthor();
        book.cover = fullBook.getCover();
        book.brief = fullBook.getBrief();
        book.readOffset = 0;
        book.readTime = System.currentTimeMillis();
        // Chapter fields start as empty strings rather than null.
        book.readChapterId = "";
        book.readChapterName = "";
        book.readChapterUrl = "";
        return book;
    }

    @NonNull
    @ColumnInfo
    public String srcId = "";

    // Every new instance starts at 0 percent; only setReadPercent or a stored row changes it.
    @ColumnInfo
    public int readPercent = 0;
    @ColumnInfo
    public int readOffset = 0;
    @ColumnInfo
    public long readTime = System.currentTimeMillis();
    // Read once at construction, so the record keeps the account id that was current when it was
    // created.
    @NonNull
    @ColumnInfo
    public String uid = AccountSyncService.getCurrentUserID();

    public String getAuthor() {
        return this.author;
    }

    public String getBookName() {
        return this.bookName;
    }

    @Override
    public String getBrief() {
        return this.brief;
    }

    public String getCateName() {
        return this.cateName;
    }

    @Override
    public String getCover() {
        // Returns the cover after formatImageUrl and then formatUrl, not the raw stored value.
        return UriHelper.formatUrl(UriHelper.formatImageUrl(this.cover));
    }

    @NonNull
    public String getDbId() {
        return this.dbId;
    }

    @Override
    public long getDate() {
        // Always 0 for history records.
        return 0;
    }

    @Override
    public String getName() {
        return this.getBookName();
    }

    public String getReadChapterId() {
        return this.readChapterId;
    }

    public String getReadChapterName() {
        return this.readChapterName;
    }

    public String getReadChapterUrl() {
        return this.readChapterUrl;
    }

    public int getReadOffset() {
        return this.readOffset;
    }

    public int getReadPercent() {
        return this.readPercent;
    }

    @Override
    public long getReadTime() {
        return this.readTime;
    }

    @NonNull
    public String getSrcId() {
        return this.srcId;
    }

    @NonNull
    public String getUid() {
        return this.uid;
    }

    @Override
    public int hashCode() {
        // Hashes dbId and uid, the fields equals compares. Objects.hash and the pre-API 19
        // Arrays.hashCode branch give equal values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.hash(this.dbId, this.uid);
        } else {
            return Arrays.hashCode(new String[]{this.dbId, this.uid});
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rejects null and also accepts subclass instances.
        if (!(o instanceof NovelReadRecord)) {
            return false;
        }
        NovelReadRecord other = (NovelReadRecord) o;
        // Null dbId or uid values are handled here without throwing: two nulls compare equal, and
        // null never equals a non-null value.
        return (this.dbId == null ? other.dbId == null : this.dbId.equals(other.dbId))
                && (this.uid == null ? other.uid == null : this.uid.equals(other.uid));
    }

    public void setAuthor(String authorName) {
        this.author = authorName;
    }

    public void setBookName(String bName) {
        this.bookName = bName;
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

    public void setDbId(@NonNull String dbId) {
        this.dbId = dbId;
    }

    public void setReadChapterId(String readChapterId) {
        this.readChapterId = readChapterId;
    }

    public void setReadChapterName(String readChapterName) {
        this.readChapterName = readChapterName;
    }

    public void setReadChapterUrl(String readChapterUrl) {
        this.readChapterUrl = readChapterUrl;
    }

    public void setReadOffset(int readOffset) {
        this.readOffset = readOffset;
    }

    public void setReadPercent(int readPercent) {
        this.readPercent = readPercent;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public void setSrcId(@NonNull String srcId) {
        this.srcId = srcId;
    }

    public void setUid(@NonNull String uid) {
        this.uid = uid;
    }
}
