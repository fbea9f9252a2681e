/*
 * Room DAO for bookmarks in t_bookmark: an upsert that replaces on conflict, deletes of one or
 * many bookmarks, and lookups by dbId alone or by dbId with chapterId, each returning a list.
 */
package com.milevia.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.milevia.db.BookMarkInfo;

import java.util.List;

@Dao
public interface BookMarkInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void createOrUpdateBookmark(BookMarkInfo bookMarkInfo);

    @Delete
    void deleteBookmark(BookMarkInfo bookMarkInfo);

    @Delete
    void deleteBookmarks(List<BookMarkInfo> bookMarkInfos);

    @Query("SELECT * FROM t_bookmark WHERE dbId= :dbId")
    List<BookMarkInfo> queryBookmarksByBookId(String dbId);

    /**
     * Both conditions must hold, so a null chapterID finds nothing.
     */
    @Query("SELECT * FROM t_bookmark WHERE dbId= :dbId AND chapterId=:chapterID")
    List<BookMarkInfo> queryBookmarksByBookIdAndChapterId(String dbId,String chapterID);
}
