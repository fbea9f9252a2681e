/*
 * Holds where a reading session should begin: a book's database id, its source id, a read offset
 * and the chapter to open. Three static factories build it from a bookmark, a favourite book or a
 * reading-history record. Each factory copies the same three scalar values and wraps the source's
 * chapter id, name and url in a new Chapter. Being Serializable, an instance can be passed whole,
 * provided Chapter is serializable too.
 */
package com.milevia.reader.core.model;

import androidx.annotation.Nullable;

import com.app.base.content.Chapter;
import com.milevia.db.BookMarkInfo;
import com.milevia.db.FavBook;
import com.milevia.db.NovelReadRecord;

import java.io.Serializable;

public final class ReadStartData
        implements Serializable {
    private String dbId;
    private int offset;
    private String srcBookId;
    /**
     * Null only on an instance made with the default constructor and never given a chapter; every
     * factory sets it.
     */
    @Nullable
    private Chapter startChapter;

    /**
     * Reads the bookmark's chapter fields directly rather than through getters. The Chapter built
     * here carries only id, name and url.
     */
    public static ReadStartData createFromBookMark(BookMarkInfo info) {
        ReadStartData data = new ReadStartData();
        data.dbId = info.getDbId();
        data.srcBookId = info.getSrcId();
        data.offset = info.getReadoffset();
        Chapter chapter = new Chapter();
        chapter.setId(info.chapterId);
        chapter.setName(info.chapterName);
        chapter.setUrl(info.chapterUrl);
        data.setStartChapter(chapter);
        return data;
    }

    public static ReadStartData createFromFavBook(FavBook book) {
        ReadStartData data = new ReadStartData();
        data.offset = book.getReadOffset();
        data.srcBookId = book.getSrcId();
        data.dbId = book.getDbId();
        Chapter chapter = new Chapter();
        chapter.setId(book.getReadChapterId());
        chapter.setName(book.getReadChapterName());
        chapter.setUrl(book.getReadChapterUrl());
        data.setStartChapter(chapter);
        return data;
    }

    /**
     * Same mapping as createFromFavBook, field for field, so the reader gets the same shape
     * whichever source started it.
     */
    public static ReadStartData createFromHistory(NovelReadRecord record) {
        ReadStartData data = new ReadStartData();
        data.offset = record.getReadOffset();
        data.srcBookId = record.getSrcId();
        data.dbId = record.getDbId();
        Chapter chapter = new Chapter();
        chapter.setId(record.getReadChapterId());
        chapter.setName(record.getReadChapterName());
        chapter.setUrl(record.getReadChapterUrl());
        data.setStartChapter(chapter);
        return data;
    }

    public String getDbId() {
        return this.dbId;
    }

    public int getOffset() {
        return this.offset;
    }

    public String getSrcBookId() {
        return this.srcBookId;
    }

    public Chapter getStartChapter() {
        return this.startChapter;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSrcBookId(String srcBookId) {
        this.srcBookId = srcBookId;
    }

    public void setStartChapter(Chapter startChapter) {
        this.startChapter = startChapter;
    }
}
