/*
 * Declares the Room data access methods for the t_downloadbook table: insert-or-replace of one
 * row, loading every row, and deleting rows by dbId.
 */
package com.milevia.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.milevia.db.DownloadBook;

import java.util.List;

@Dao
public interface DownloadBookDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void createOrUpdateBaseBook(DownloadBook baseBook);

    @Query("SELECT * FROM t_downloadbook")
    List<DownloadBook> loadAllDownloadBooks();

    @Query("DELETE from  t_downloadbook where dbId =:dbId")
    void deleteDownloadBook(String dbId);
}
