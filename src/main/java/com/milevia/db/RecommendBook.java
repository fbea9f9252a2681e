/*
 * Room entity for table t_recommendbook holding one recommended book's display data: name, author,
 * brief, category, cover, finished flag, latest chapter name and URL, style, update date and word
 * count. The key is srcId together with rId, so the same source book can be stored once under each
 * rId value. No equals or hashCode is defined, so two instances compare equal only when they are
 * the same object.
 */
package com.milevia.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import java.io.Serializable;

@Entity(tableName = "t_recommendbook", primaryKeys = {"srcId", "rId"})
public class RecommendBook implements Serializable {
    @ColumnInfo
    public String author;
    @ColumnInfo
    public String brief;
    @ColumnInfo
    public String cateName;
    @ColumnInfo
    public String cover;
    @ColumnInfo
    public boolean finished;
    @ColumnInfo
    public String lastedChapterName;
    @ColumnInfo
    public String lastedChapterUrl;
    @ColumnInfo
    public String name;

    // With the composite key and NonNull, this column is NOT NULL, so inserting a row with a null
    // srcId fails.
    @NonNull
    @ColumnInfo
    public String srcId;
    @ColumnInfo
    public int style;
    @ColumnInfo
    public long updateDate;
    @ColumnInfo
    public int words;

    // Second key column. Together with srcId it must be unique across rows, so inserting a
    // duplicate pair conflicts with the existing row.
    @NonNull
    @ColumnInfo
    public String rId;

    public String getAuthor() {
        return this.author;
    }

    public String getBrief() {
        return this.brief;
    }

    public String getCateName() {
        return this.cateName;
    }

    // Returns the stored cover as is, without the URL formatting applied by the shelf and history
    // entities.
    public String getCover() {
        return this.cover;
    }

    public String getLastedChapterName() {
        return this.lastedChapterName;
    }

    public String getLastedChapterUrl() {
        return this.lastedChapterUrl;
    }

    public String getName() {
        return this.name;
    }

    @NonNull
    public String getSrcId() {
        return this.srcId;
    }

    public int getStyle() {
        return this.style;
    }

    public long getUpdateDate() {
        return this.updateDate;
    }

    public int getWords() {
        return this.words;
    }

    @NonNull
    public String getrId() {
        return this.rId;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setAuthor(String author) {
        this.author = author;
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

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setLastedChapterName(String lastedChapterName) {
        this.lastedChapterName = lastedChapterName;
    }

    public void setLastedChapterUrl(String lastedChapterUrl) {
        this.lastedChapterUrl = lastedChapterUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSrcId(@NonNull String srcId) {
        this.srcId = srcId;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public void setWords(int words) {
        this.words = words;
    }

    public void setrId(@NonNull String rId) {
        this.rId = rId;
    }
}
