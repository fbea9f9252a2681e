/*
 * Declares Room access to reading records in t_bookhistory: single and batch inserts that replace
 * conflicting rows, lookups by dbId and user, paged history, and deletion of one entity.
 */
package com.milevia.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.milevia.db.NovelReadRecord;

import java.util.List;

@Dao
public interface NovelReadRecordDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void createOrUpdateReadRecord(NovelReadRecord entity);

    @Query("SELECT * FROM t_bookhistory WHERE dbId= :dbId AND uid=:userID LIMIT 1")
    NovelReadRecord getReadRecord(String dbId, String userID);

    /**
     * Not filtered by uid, so it returns the most recently read record across all users, or null
     * when the table is empty.
     */
    @Query("SELECT * FROM t_bookhistory  order by readTime desc LIMIT 1")
    NovelReadRecord getLastestRecord();

    @Query("SELECT * FROM t_bookhistory WHERE uid=:uid order by readTime desc LIMIT :from, :pSize")
    List<NovelReadRecord> getReadRecordsByFrom(String uid, int from, int pSize);

    @Query("SELECT * FROM t_bookhistory WHERE dbId= :dbId AND uid=:userID LIMIT 1")
    NovelReadRecord getReadRecordsByFrom(String dbId, String userID);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void createOrUpdateReadRecords(List<NovelReadRecord> entities);

    @Delete
    void deleteReadBookRecord(NovelReadRecord entity);

}
