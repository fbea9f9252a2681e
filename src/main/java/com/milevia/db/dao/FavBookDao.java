/*
 * Declares Room queries over t_shelfs, where every read, update and targeted delete is scoped by
 * uid, and lists are ordered by readTime, newest first.
 */
package com.milevia.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.milevia.db.FavBook;

import java.util.List;

@Dao
public interface FavBookDao {
    /**
     * REPLACE means a row that clashes on the table's key is overwritten instead of failing the
     * batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdateInBatch(List<FavBook> entities);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void createOrUpdateFavBook(FavBook alarmEntity);

    @Query("SELECT * FROM t_shelfs WHERE dbId= :dbId AND uid=:uid LIMIT 1")
    FavBook getShelfBookById(String dbId, String uid);

    /**
     * Returns the number of rows matching uid and dbId, or 0 when none match; LIMIT 1 caps result
     * rows, not the count.
     */
    @Query("SELECT count(*) FROM t_shelfs WHERE uid=:uid AND dbId=:dbId limit 1")
    int isFavBook(String uid, String dbId);

    /**
     * Sets only readTime on the matching rows; no other column is changed.
     */
    @Query("UPDATE t_shelfs SET readTime=:readTime WHERE uid=:uid AND dbId =:dbId")
    void updateFavBookReadTimeAndResetState(String uid, String dbId, long readTime);

    @Query("SELECT * FROM t_shelfs WHERE uid=:uid order by readTime desc")
    List<FavBook> getAllFavBooks(String uid);

    @Query("SELECT * FROM t_shelfs WHERE uid=:uid order by readTime desc")
    List<FavBook> getAllShelfBooks(String uid);

    /**
     * SQLite reads LIMIT a, b as offset a and count b, so from=20 and pSize=10 return the 21st to
     * 30th most recent rows.
     */
    @Query("SELECT * FROM t_shelfs WHERE uid=:uid order by readTime  desc LIMIT :from, :pSize")
    List<FavBook> getShelfBooksFrom(String uid, int from, int pSize);

    @Query("DELETE  FROM t_shelfs WHERE uid=:uid AND dbId =:dbId")
    void deleteFavBookByDBId(String uid, String dbId);

    @Delete
    void deleteFavBooks(List<FavBook> books);

    @Query("DELETE  FROM t_shelfs WHERE uid=:uid")
    void deleteFavBooksByUID(String uid);

    @Query("DELETE  FROM t_shelfs WHERE uid=:uid AND dbId =:dbId")
    void deleteFavBookByID(String uid, String dbId);

    @Query("SELECT * FROM t_shelfs WHERE uid=:uid order by readTime desc")
    List<FavBook> getDeleteFavBooks(String uid);

    @Query("SELECT * FROM t_shelfs WHERE uid=:uid  order by readTime desc")
    List<FavBook> getAddFavBooks(String uid);
}
