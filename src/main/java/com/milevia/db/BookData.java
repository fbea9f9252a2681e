/*
 * Room row in t_cachebook describing a cached book: metadata, latest chapters, counts, source
 * URLs, sync time and update count, keyed by srcId. List columns go through ArrayConverters and
 * ChapterConverters. fromBookDao builds a row from the remote BookDataDao form, and toListBook
 * turns it into a ListBook. dbId is derived from title and author whenever it is read while empty.
 */
package com.milevia.db;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.app.base.content.Chapter;
import com.app.base.js.UriHelper;
import com.app.base.vo.ListBook;
import com.aws.dao.BookDataDao;
import com.milevia.bean.BookIds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 书籍描述配置：
 */
@Entity(tableName = "t_cachebook")
@TypeConverters({ArrayConverters.class, ChapterConverters.class})
public class BookData implements Serializable {

    @ColumnInfo
    public String title;

    @ColumnInfo
    public String author;

    @ColumnInfo
    public String brief;

    @ColumnInfo
    public String cover;

    @ColumnInfo
    public String cateName;


    // toListBook uses only element 0 of this list as the latest chapter.
    @ColumnInfo
    public List<Chapter> lastestChapters = new ArrayList<>();


    // Primary key; fromBookDao fills it from the DAO's bookid, and toListBook hands it back as the
    // bookid.
    @NonNull
    @PrimaryKey
    public String srcId;



    @ColumnInfo
    public long lastUpdateTime;

    @ColumnInfo(name = "dirId")
    public String dirId;


    /**
     * 是否有目录
     */
    @ColumnInfo
    public boolean hasDir;

    /**
     * 本书总章节数
     */
    @ColumnInfo
    public int chaptercount;

    // Set from the remote form's integer flag; while it is true, isUpdate ignores new chapters.
    @ColumnInfo
    public boolean finished;


    @ColumnInfo
    public int src_type;

    @ColumnInfo
    public String dirUrl;

    @ColumnInfo
    public String infoUrl;

    @ColumnInfo
    public String downloadUrl;

    // If left empty, getDbIdSafty fills it from title and author on first read.
    @ColumnInfo
    public String dbId;

    /**
     * 上次同步时间
     */
    @ColumnInfo
    public long lastSyncTime = 0;

    /**
     * 上次更新产生的新章节数
     */
    @ColumnInfo
    public int newChapterCount;
    /**
     * 这本书的文字总数
     */
    @ColumnInfo
    public int words;


    // Maps the remote form field by field. The int finished flag counts only when it equals 1, so
    // 0 or 2 both read as unfinished. lastSyncTime starts at 0, and dbId is derived right away.
    // lastestChapters, dirUrl and infoUrl are not set and keep their defaults.
    public static BookData fromBookDao(BookDataDao bookDao) {
        BookData res = new BookData();

        res.setSrcId(bookDao.getBookid());

        res.setTitle(bookDao.getTitle());

        res.setCover(bookDao.getCover());

        res.setBrief(bookDao.getBrief());

        res.setDownloadUrl(bookDao.getDownloadUrl());

        res.setFinished(bookDao.getIsFinished() == 1);

        res.setAuthor(bookDao.getAuthor());

        res.setSrc_type(bookDao.getSrc_type());

        res.setWords(bookDao.getWords());
        res.setChaptercount(bookDao.getChaptercount());

        res.setDirId(bookDao.getDirId());

        res.setLastUpdateTime(bookDao.getLastUpdateTime());

        res.setCateName(bookDao.getCateName());

        res.setLastSyncTime(0);//默认为0

        res.setDbId(BookIds.makeDbId(bookDao.getTitle(),bookDao.getAuthor()));

        res.setHasDir(bookDao.isHasDir());

        res.setNewChapterCount(bookDao.getNewChapterCount());

        return res;
    }



    // Synchronized so that two threads reading at once do not both compute and write dbId. A null
    // or empty dbId is rebuilt by BookIds.makeDbId from title and author. A null title or author
    // becomes the text "null" inside the key, as Java string concatenation does.
    public synchronized String getDbIdSafty() {

        if(TextUtils.isEmpty(this.dbId)){
            dbId = BookIds.makeDbId(title, author);
        }
        return this.dbId;
    }

    public String getTitle() {
        return title;
    }

    public BookData setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getAuthor() {
        return author;
    }

    public BookData setAuthor(String author) {
        this.author = author;
        return this;
    }

    public String getBrief() {
        return brief;
    }

    public BookData setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    // Returns the image URL after both UriHelper formatters, not the raw column, so the getter and
    // the stored value can differ.
    public String getCover() {
        return UriHelper.formatUrl(UriHelper.formatImageUrl(cover));
    }

    public BookData setCover(String cover) {
        this.cover = cover;
        return this;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public List<Chapter> getLastestChapters() {
        return lastestChapters;
    }

    public void setLastestChapters(List<Chapter> lastestChapters) {
        this.lastestChapters = lastestChapters;
    }

    @NonNull
    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(@NonNull String srcId) {
        this.srcId = srcId;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public BookData setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        return this;
    }

    public String getDirId() {
        return dirId;
    }

    public BookData setDirId(String dirId) {
        this.dirId = dirId;
        return this;
    }

    public boolean isHasDir() {
        return hasDir;
    }

    public BookData setHasDir(boolean hasDir) {
        this.hasDir = hasDir;
        return this;
    }

    public int getChaptercount() {
        return chaptercount;
    }

    public BookData setChaptercount(int chaptercount) {
        this.chaptercount = chaptercount;
        return this;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getSrc_type() {
        return src_type;
    }

    public BookData setSrc_type(int src_type) {
        this.src_type = src_type;
        return this;
    }

    public String getDirUrl() {
        return dirUrl;
    }

    public void setDirUrl(String dirUrl) {
        this.dirUrl = dirUrl;
    }

    public String getInfoUrl() {
        return infoUrl;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public BookData setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }


    // Reads through getDbIdSafty, so this getter may write dbId as a side effect.
    public String getDbId() {
        return getDbIdSafty();
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public BookData setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
        return this;
    }

    /**
     * 判断本地更新状态
     */
    public boolean isUpdate() {
        // True only when newChapterCount is nonzero and the book is unfinished. Three new chapters
        // on an unfinished book give true, and the same on a finished book give false; a negative
        // count also gives true.
        return newChapterCount != 0&&finished!=true;
    }

    // Clearing newChapterCount alone is enough to make isUpdate return false.
    public void resetUpdateFlag(){
        newChapterCount = 0;
    }

    public int getNewChapterCount() {
        return newChapterCount;
    }

    public BookData setNewChapterCount(int newChapterCount) {
        this.newChapterCount = newChapterCount;
        return this;
    }

    public int getWords() {
        return words;
    }

    public BookData setWords(int words) {
        this.words = words;
        return this;
    }


    // Copies display fields into a ListBook. The cover is the formatted URL from getCover, and
    // hasDir becomes 1 or 0. The first latest chapter is passed only when the list is non-null and
    // non-empty. srcId becomes the bookid. dbId, URLs and sync fields are not carried over.
    public ListBook toListBook() {

        ListBook listBook = new ListBook();
        listBook.setLastUpdateTime(this.getLastUpdateTime());
        listBook.setAuthor(this.getAuthor());
        listBook.setFinished(this.isFinished());
        listBook.setBrief(this.getBrief());

        List<Chapter> ls = this.getLastestChapters();
        if (ls != null && !ls.isEmpty()) {
            listBook.setLastestChapter(ls.get(0));
        }
        listBook.setCover(this.getCover());
        listBook.setSrc_type(this.getSrc_type());
        listBook.setCateName(this.getCateName());
        listBook.setChaptercount(this.getChaptercount());
        listBook.setTitle(this.getTitle());
        listBook.setHasDir(this.hasDir ? 1 : 0);
        listBook.setWords(this.getWords());

        listBook.setBookid(this.getSrcId());
        return listBook;
    }
}
