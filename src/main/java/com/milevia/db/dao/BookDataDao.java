/*
 * Room DAO for t_cachebook: inserts one or many BookData rows, replacing on key conflict, and
 * fetches a single book by either its srcId column or its dbId column.
 */
package com.milevia.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.milevia.db.BookData;

import java.util.List;

@Dao
public interface BookDataDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void  createOrUpdateBookData(BookData data);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void  insertOrUpdateInBatch(List<BookData> dataList);

    @Query("SELECT * FROM t_cachebook WHERE srcId= :srcBookId LIMIT 1")
    public BookData getBook(String srcBookId);

    @Query("SELECT * FROM t_cachebook WHERE dbId= :dbId LIMIT 1")
    public BookData getBookByDBId(String dbId) ;
}
