/*
 * Room DAO for the t_user table: one insert that replaces on key conflict and one lookup returning
 * at most one user by userID.
 */
package com.milevia.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.milevia.db.AppDBUser;

@Dao
public interface AppDBUserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void createOrUpdateDBUser(AppDBUser data);

    @Query("SELECT * FROM t_user WHERE userID=:uid LIMIT 1")
    AppDBUser getAppUser(String uid);
}
