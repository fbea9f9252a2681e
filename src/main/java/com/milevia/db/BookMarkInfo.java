/*
 * Room row in t_bookmark for one saved reading position. It records the book (dbId, srcId,
 * bookName), the chapter (id, parent id, name, URL), the offset in that chapter, the first line of
 * text and the read time. getChapter rebuilds a Chapter from the chapter columns.
 */
package com.milevia.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.app.base.content.Chapter;

import java.io.Serializable;

/**
 * 书签
 */
@Entity(tableName = "t_bookmark")
public class BookMarkInfo implements Serializable {



    /**
     * With autoGenerate, a row inserted with id 0 gets a new id from SQLite, so several bookmarks
     * can share one book.
     */
    @NonNull
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;


    @ColumnInfo
    public String dbId;

    /**
     * Defaults to an empty string rather than null, as does bookName, which is also marked
     * NonNull.
     */
    @ColumnInfo
    public String firstLine="";

    @ColumnInfo
    public String chapterId=null;

    @ColumnInfo
    public String p_id;

    @ColumnInfo
    public String srcId;


    @ColumnInfo
    public String chapterName=null;

    @ColumnInfo
    public String chapterUrl=null;

    @ColumnInfo
    public int readoffset;


    @ColumnInfo
    @NonNull
    public String bookName="";


    @ColumnInfo
    public long readTime=0;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }



    public int getReadoffset() {
        return readoffset;
    }

    public void setReadoffset(int readoffset) {
        this.readoffset = readoffset;
    }

    @NonNull
    public String getBookName() {
        return bookName;
    }

    public void setBookName(@NonNull String bookName) {
        this.bookName = bookName;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public String getFirstLine() {
        return firstLine;
    }

    public void setFirstLine(String firstLine) {
        this.firstLine = firstLine;
    }

    /**
     * Creates a new Chapter on each call from id, p_id, name and URL. srcId, offset and first line
     * stay here, and edits to the returned Chapter are not written back.
     */
    public Chapter getChapter(){
        Chapter chapter=new Chapter();
        chapter.setUrl(chapterUrl);
        chapter.setName(chapterName);
        chapter.setId(chapterId);
        chapter.setP_id(p_id);
        return chapter;
    }
}
