/*
 * Holds a book's table of contents as a growing list of chapters, built up one segment at a time.
 * Each appended segment supplies more chapters plus the key of the next segment to request, and
 * loading is complete once that key is empty. The identifying fields come from a BookData via
 * create. toJson writes only @Expose fields, so the chapter list is not part of the JSON. Most
 * mutators and readers lock on the instance, but getChapterList returns the live list without
 * locking.
 */
package com.app.base.content;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.milevia.db.BookData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReadDirInfo implements Serializable, Cloneable {
    @Expose
    private String srcId;//srcId
    @Expose
    private String dbId;//dbId
    @Expose
    private String dirId;//dirId
    @Expose
    private String nextSplitDir;//下一次开始请求的目录段
    @Expose
    private long lastUpdateTime;//lastUpdateTime
    private List<Chapter> chapterList = new ArrayList<>();//目录列表

    /**
     * Copies the identifying fields from the book and records where the next segment request
     * starts; the chapter list starts empty.
     */
    public static ReadDirInfo create(BookData book, String nextSplitDir) {
        ReadDirInfo dirInfo = new ReadDirInfo();
        dirInfo.setSrcId(book.getSrcId());
        dirInfo.setDirId(book.dirId);
        dirInfo.setLastUpdateTime(book.getLastUpdateTime());
        dirInfo.setDbId(book.getDbIdSafty());
        dirInfo.setDirId(book.dirId);
        dirInfo.setNextSplitDir(nextSplitDir);
        return dirInfo;
    }

    public synchronized void addChapter(Chapter chapter) {
        if (chapter == null)
            return;
        if (chapterList == null) {
            chapterList = new ArrayList<>();
        }
        chapterList.add(chapter);
    }
    /**
     * A null list is ignored; otherwise all its chapters are appended in order.
     */
    public synchronized void addData(List<Chapter> chapters) {
        if (chapters == null) {
            return;
        }
        if (chapterList == null) {
            chapterList = new ArrayList<>();
        }
        chapterList.addAll(chapters);
    }
    /**
     * Appends a segment's chapters and adopts its next-segment key, so the following request
     * continues after this segment. With FixDirName set, each added chapter's name is prefixed
     * with its position in the whole list: if 10 chapters are already held, the segment's first
     * chapter "Foo" becomes "第11章 Foo". The Chapter objects are renamed in place, so the segment
     * also sees the new names.
     */
    public ReadDirInfo addSplitDir(ReadDirInfo split, boolean allowDup, boolean FixDirName)
    {
        if (split != null) {
            synchronized (this) {
                this.nextSplitDir = split.nextSplitDir;
                if(chapterList == null)
                    chapterList = new ArrayList<>();
                for (Chapter chapter : split.chapterList)
                {
                    if(FixDirName)
                        chapter.setName("第"+(chapterList.size()+1)+"章 "+ chapter.getName());
                    chapterList.add(chapter);
                }
            }
        }
        return this;
    }
    public ReadDirInfo addSplitDir(ReadDirInfo split) {
        // Sources whose id starts with "257__" take the numbering path; all others append the
        // segment's chapters unchanged.
        if(split != null && split.getSrcId().startsWith("257__"))
            return addSplitDir(split,true,true);
        else {
            if (split != null) {
                synchronized (this) {
                    this.nextSplitDir = split.nextSplitDir;
                    if (chapterList == null)
                        chapterList = new ArrayList<>();
                    for (Chapter chapter : split.chapterList)
                        chapterList.add(chapter);
                }
            }
            return this;
        }
    }
    public synchronized boolean checkHasChapter(@NonNull Chapter chapter) {
       return false;
    }

    /**
     * The copy gets its own list, but the Chapter objects are shared, so a chapter renamed through
     * either list shows the new name in both.
     */
    public synchronized ReadDirInfo copy() {
        ReadDirInfo result = new ReadDirInfo();

        result.setSrcId(this.srcId);
        result.setDbId(this.dbId);
        result.setDirId(this.dirId);
        result.setNextSplitDir(this.nextSplitDir);
        result.setLastUpdateTime(this.lastUpdateTime);
        if (this.chapterList != null) {
            result.chapterList.addAll(chapterList);
        }
        return result;
    }

    public List<Chapter> getChapterList() {
        return chapterList;
    }

    public String getDbId() {
        return dbId;
    }

    public String getDirId() {
        return dirId;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getNextSplitDir() {
        return nextSplitDir;
    }

    /**
     * Returns a new list without volume entries, as tested by Chapter.isVolume; a null list gives
     * an empty result.
     */
    public synchronized List<Chapter> getRealChapterList() {
        List<Chapter> vipChapter = new ArrayList<>();
        if (chapterList == null)
            return vipChapter;
        for (Chapter c : chapterList) {
            if (c.isVolume())
                continue;
            else
                vipChapter.add(c);
        }
        return vipChapter;
    }

    public String getSrcId() {
        return srcId;
    }

    /**
     * 没有目录
     */
    public synchronized boolean isEmpty() {
        return chapterList == null || chapterList.isEmpty();
    }

    /**
     * True only when no next segment remains and at least one chapter is held, so an empty
     * directory with no next key counts as not loaded.
     */
    public synchronized boolean isHasLoaded() {
        if (TextUtils.isEmpty(nextSplitDir) && !isEmpty()) {
            return true;
        }
        return false;
    }

    public synchronized void setChapterList(List<Chapter> chapterList) {
        this.chapterList = chapterList;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public synchronized void setNextSplitDir(String nextSplitDir) {
        this.nextSplitDir = nextSplitDir;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public String toJson() {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        return gson.toJson(this);
    }
}
