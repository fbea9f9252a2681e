/*
 * Declares the Room DAO for t_recommendbook: two inserts that replace on conflict, and two lookups
 * by rId that differ only in the style value matched.
 */
package com.milevia.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.milevia.db.RecommendBook;

import java.util.List;

@Dao
public interface RecommendBookDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdateRecommendBooksBatch(List<RecommendBook> books);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void createOrUpdateRecommendBookData(RecommendBook recommendBook);

    /**
     * There is no ORDER BY, so which 20 matching rows come back is left to SQLite.
     */
    @Query("SELECT * FROM t_recommendbook WHERE rId= :dbId and style=0 LIMIT 20")
    List<RecommendBook> queryRecommendBooksByDBIdWithCover(String dbId);

    @Query("SELECT * FROM t_recommendbook WHERE rId= :dbId and style=1 LIMIT 20")
    List<RecommendBook> queryRecommendBooksByDBIdWithTextTag(String dbId);
}
