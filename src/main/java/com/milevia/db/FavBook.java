/*
 * Room entity for the bookshelf table t_shelfs, with one row per book per account because the key
 * is dbId together with uid. Instances come from the no-arg constructor or from static factories
 * that take either server shelf record type, or a BookData with an optional reading start point.
 * toServerShelfBook maps a local row back to the ShelfBookDaoV2 form. Every factory stamps uid
 * with the account current at call time and resets readFlag to 0. equals and hashCode use the same
 * dbId and uid pair as the primary key.
 */
package com.milevia.db;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import com.app.base.bb.IReaded;
import com.app.base.content.Chapter;
import com.app.base.js.UriHelper;
import com.aws.dao.ShelfBookDao;
import com.aws.dao.ShelfBookDaoV2;
import com.milevia.bean.IBaseReadings;
import com.milevia.bean.BookIds;
import com.milevia.firebase.AccountSyncService;
import com.milevia.reader.core.model.ReadStartData;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

@Entity(tableName = "t_shelfs", primaryKeys = {"dbId", "uid"})
public class FavBook implements IBaseReadings, Serializable, IReaded {
    // Fixed stream version id for Java serialization; changing it makes previously serialized
    // FavBook data fail to deserialize.
    public static final long serialVersionUID = -2987034679391174265L;

    @ColumnInfo
    public String author;
    @ColumnInfo
    public String bookName;
    @ColumnInfo
    public String brief;
    @ColumnInfo
    public String cover;

    @NonNull
    @ColumnInfo
    public String dbId;

    @ColumnInfo
    public boolean finished;
    @ColumnInfo
    public String latestChapterId;

    // Every factory sets this to 0; other values arrive only through setReadFlag or a stored row.
    @ColumnInfo
    public int readFlag;
    @ColumnInfo
    public String readChapterId;
    @ColumnInfo
    public String readChapterName;
    @ColumnInfo
    public String readChapterUrl;

    // dbId is rebuilt locally from book name and author instead of being taken from the server
    // record. A server entry therefore lines up with the local row made from the same name and
    // author pair.
    public static final FavBook createFromServerShelfDao(ShelfBookDao serverBook) {
        FavBook book = new FavBook();
        book.dbId = BookIds.makeDbId(serverBook.getmBookName(), serverBook.getmAuthorName());
        book.uid = AccountSyncService.getCurrentUserID();
        book.srcId = serverBook.getBookId();
        book.bookName = serverBook.getmBookName();
        book.author = serverBook.getmAuthorName();
        book.cover = serverBook.getmCoverUrl();
        book.brief = serverBook.getBrief();

        book.readOffset = serverBook.getReadOffset();
        book.readTime = serverBook.getLastReadTime();
        book.readChapterId = serverBook.getmLastReadChapterId();
        book.readChapterName = serverBook.getmLastReadChapterName();
        book.readChapterUrl = serverBook.getmLastReadChapterUrl();
        book.readFlag = 0;

        book.setFinished(serverBook.isFinished());
        book.setUpdateTime(serverBook.getUpdateTime());
        book.setLatestChapterId(serverBook.getLatestChapterId());
        return book;
    }

    // Uses the same field-for-field mapping as the ShelfBookDao overload, applied to the V2 record
    // type.
    public static final FavBook createFromServerShelfDao(ShelfBookDaoV2 serverBook) {
        FavBook book = new FavBook();
        book.dbId = BookIds.makeDbId(serverBook.getmBookName(), serverBook.getmAuthorName());
        book.uid = AccountSyncService.getCurrentUserID();
        book.srcId = serverBook.getBookId();
        book.bookName = serverBook.getmBookName();
        book.author = serverBook.getmAuthorName();
        book.cover = serverBook.getmCoverUrl();
        book.brief = serverBook.getBrief();

        book.readOffset = serverBook.getReadOffset();
        book.readTime = serverBook.getLastReadTime();
        book.readChapterId = serverBook.getmLastReadChapterId();
        book.readChapterName = serverBook.getmLastReadChapterName();
        book.readChapterUrl = serverBook.getmLastReadChapterUrl();
        book.readFlag = 0;

        book.setFinished(serverBook.isFinished());
        book.setUpdateTime(serverBook.getUpdateTime());
        book.setLatestChapterId(serverBook.getLatestChapterId());
        return book;
    }

    // The user id comes from the current account, not from localBook.uid, and readFlag is not
    // sent. Cover goes through getCover, so the server receives the formatted URL rather than the
    // raw stored cover value.
    public static final ShelfBookDaoV2 toServerShelfBook(FavBook localBook) {
        ShelfBookDaoV2 book = new ShelfBookDaoV2();
        book.setUserId(AccountSyncService.getCurrentUserID());
        book.setDbId(localBook.getDbId());
        book.setBookId(localBook.getSrcId());
        book.setmBookName(localBook.getBookName());
        book.setmAuthorName(localBook.getAuthor());
        book.setmCoverUrl(localBook.getCover());
        book.setBrief(localBook.getBrief());

        book.setReadOffset(localBook.getReadOffset());
        book.setLastReadTime(localBook.getReadTime());
        book.setmLastReadChapterId(localBook.getReadChapterId());
        book.setmLastReadChapterName(localBook.getReadChapterName());
        book.setmLastReadChapterUrl(localBook.getReadChapterUrl());

        book.setLatestChapterId(localBook.getLatestChapterId());
        book.setUpdateTime(localBook.getUpdateTime());
        book.setFinished(localBook.isFinished());
        return book;
    }

    // dbId comes from getDbIdSafty on the BookData rather than a plain getter. readTime is the
    // creation moment whether or not a start chapter is given.
    public static final FavBook createFromFullBook(BookData fullBook, @Nullable ReadStartData data) {
        FavBook book = new FavBook();
        book.dbId = fullBook.getDbIdSafty();
        book.uid = AccountSyncService.getCurrentUserID();
        book.srcId = fullBook.getSrcId();
        book.bookName = fullBook.getTitle();
        book.author = fullBook.getAuthor();
        book.cover = fullBook.getCover();
        book.brief = fullBook.getBrief();

        Chapter chapter = null;
        if (data != null) {
            chapter = data.getStartChapter();
        }
        // chapter can only be non-null when data is non-null. So data is dereferenced only on this
        // branch, and its offset is kept with the chapter it belongs to.
        if (chapter != null) {
            book.readOffset = data.getOffset();
            book.readTime = System.currentTimeMillis();
            book.readChapterId = chapter.getId();
            book.readChapterName = chapter.getName();
            book.readChapterUrl = chapter.getUrl();
        } else {
            // Without a start chapter, the position is reset to offset 0 and empty strings rather
            // than null.
            book.readOffset = 0;
            book.readTime = System.currentTimeMillis();
            book.readChapterId = "";
            book.readChapterName = "";
            book.readChapterUrl = "";
        }
        book.setUpdateTime(fullBook.getLastUpdateTime());
        book.readFlag = 0;

        // The first entry of getLastestChapters is taken as the latest; for a list [A, B], the id
        // of A is stored. A null or empty list stores an empty id.
        List<Chapter> chapters = fullBook.getLastestChapters();
        if (chapters != null && !chapters.isEmpty()) {
            book.setLatestChapterId(chapters.get(0).getId());
        } else {
            book.setLatestChapterId("");
        }
        return book;
    }


    // Passes no start data, so the book is shelved with an empty reading position.
    public static final FavBook createFromFullBook(BookData fullBook) {
        return createFromFullBook(fullBook, null);
    }

    @NonNull
    @ColumnInfo
    public String srcId = "";

    // These initializers run for every new instance; the factories then overwrite readOffset and
    // readTime.
    @ColumnInfo
    public int readOffset = 0;
    @ColumnInfo
    public long readTime = System.currentTimeMillis();

    @ColumnInfo
    public long updateTime;

    // Read once at construction, so an instance keeps the account id that was current when it was
    // created, even if the signed-in account changes later.
    @NonNull
    @ColumnInfo
    public String uid = AccountSyncService.getCurrentUserID();

    public FavBook() {

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || FavBook.class != obj.getClass()) {
            return false;
        }
        FavBook other = (FavBook) obj;
        // Matches the primary key columns and throws NullPointerException if this object's dbId or
        // uid is null. The exact class check means a subclass instance never equals a FavBook.
        return this.dbId.equals(other.dbId) && this.uid.equals(other.uid);
    }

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

    @Override
    public String getCover() {
        // Returns the cover after formatImageUrl and then formatUrl, not the raw stored field;
        // code that needs the stored value must read cover directly.
        return UriHelper.formatUrl(UriHelper.formatImageUrl(this.cover));
    }

    @NonNull
    public String getDbId() {
        return this.dbId;
    }

    // Builds the id from book name and author when it is missing.
    public synchronized String getDbIdSafty() {
        // Both a null and an empty dbId trigger the rebuild. The result is written into the field,
        // so later getDbId calls return it as well; synchronized stops two threads from running
        // this method on the same object at once.
        if (TextUtils.isEmpty(this.dbId)) {
            String bname = getBookName();
            String author = getAuthor();
            this.dbId = BookIds.makeDbId(bname, author);
        }
        return this.dbId;
    }

    @Override
    public long getDate() {
        // Always 0 for shelf entries.
        return 0;
    }

    public String getLatestChapterId() {
        return this.latestChapterId;
    }

    @Override
    public String getName() {
        return getBookName();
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

    public int getReadFlag() {
        return this.readFlag;
    }

    public int getReadOffset() {
        return this.readOffset;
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

    public long getUpdateTime() {
        return this.updateTime;
    }

    @Override
    public int hashCode() {
        // Hashes the same dbId and uid pair that equals compares. Both branches give the same
        // value, as Objects.hash hashes its arguments as an array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.hash(this.dbId, this.uid);
        } else {
            return Arrays.hashCode(new String[]{this.dbId, this.uid});
        }
    }

    public boolean isFinished() {
        return this.finished;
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

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDbId(@NonNull String dbId) {
        this.dbId = dbId;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setLatestChapterId(String latestChapterId) {
        this.latestChapterId = latestChapterId;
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

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public void setReadOffset(int readOffset) {
        this.readOffset = readOffset;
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

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
