/*
 * Declares Room operations on t_pushdata for PushDetailData: an upsert replacing conflicting rows,
 * a pushid lookup returning at most one element in a list, and deletes of one or several entities.
 */
package com.milevia.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.milevia.db.PushDetailData;

import java.util.List;

@Dao
public interface PushDetailDataDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void createOrUpdateBookData(final PushDetailData pushData);


    @Query("SELECT * FROM t_pushdata WHERE  pushid=:pushid LIMIT 1")
    List<PushDetailData> getDataByPos(final int pushid);


    @Delete
    void delete(PushDetailData book);

    @Delete
    void deleteAll(List<PushDetailData> book);

}
