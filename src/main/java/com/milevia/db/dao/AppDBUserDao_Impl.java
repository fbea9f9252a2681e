/*
 * Implements AppDBUserDao on a RoomDatabase handle passed to the constructor. Saving a user goes
 * through an insertion adapter holding the INSERT OR REPLACE statement, which binds the fourteen
 * AppDBUser fields to its placeholders inside a transaction. Loading binds the ID into a pooled
 * query, maps the first cursor row onto a new AppDBUser, and closes the cursor and returns the
 * statement to the pool on every exit.
 */
package com.milevia.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.milevia.db.AppDBUser;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDBUserDao_Impl implements AppDBUserDao {
    private final RoomDatabase __db;

    // Built once in the constructor and reused for every insert; it supplies both the SQL and how
    // each field is bound.
    private final EntityInsertionAdapter<AppDBUser> __insertionAdapterOfAppDBUser;

    public AppDBUserDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAppDBUser = new EntityInsertionAdapter<AppDBUser>(__db) {
            @Override
            public String createQuery() {
                // Placeholder order fixes the bind indexes below, from userID at 1 to fcmToken at
                // 14, so a new column must change both in step.
                return "INSERT OR REPLACE INTO `t_user` (`userID`,`name`,`avatar`,`email`,`loginToken`,`loginMode`,`rateFlag`,`diamonds`,`vipExpired`,`lastSyncTime`,`removeAd`,`vip`,`deviceToken`,`fcmToken`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AppDBUser value) {
                // Bind indexes are 1-based; a null string is bound as SQL NULL instead of being
                // passed to bindString.
                if (value.userID == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.userID);
                }
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                if (value.avatar == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.avatar);
                }
                if (value.email == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.email);
                }
                if (value.loginToken == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.loginToken);
                }
                // Ints and longs bind directly; booleans are stored as integers, so rateFlag true
                // is written as 1 and false as 0.
                stmt.bindLong(6, value.loginMode);
                final int _tmp;
                _tmp = value.rateFlag ? 1 : 0;
                stmt.bindLong(7, _tmp);
                stmt.bindLong(8, value.diamonds);
                stmt.bindLong(9, value.vipExpired);
                stmt.bindLong(10, value.lastSyncTime);
                final int _tmp_1;
                _tmp_1 = value.removeAd ? 1 : 0;
                stmt.bindLong(11, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.vip ? 1 : 0;
                stmt.bindLong(12, _tmp_2);
                if (value.deviceToken == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.deviceToken);
                }
                if (value.fcmToken == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.fcmToken);
                }
            }
        };
    }

    @Override
    public void createOrUpdateDBUser(final AppDBUser data) {
        // Room check that this blocking call is not made from inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAppDBUser.insert(data);
            // Reached only after insert returns; if insert throws, this is skipped and
            // endTransaction in finally rolls the write back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public AppDBUser getAppUser(String user_id) {
        final String _sql = "SELECT * FROM t_user WHERE userID=? LIMIT 1";
        // Takes a query object from Room's pool sized for one argument; release in the finally
        // block hands it back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null uid binds NULL, and since userID = NULL is never true in SQL, no row matches and
        // the method returns null.
        if (user_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, user_id);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indexes are looked up by name once before reading; a missing column throws
            // IllegalArgumentException instead of filling the wrong field.
            final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
            final int _cursorIndexOfLoginToken = CursorUtil.getColumnIndexOrThrow(_cursor, "loginToken");
            final int _cursorIndexOfLoginMode = CursorUtil.getColumnIndexOrThrow(_cursor, "loginMode");
            final int _cursorIndexOfRateFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "rateFlag");
            final int _cursorIndexOfDiamonds = CursorUtil.getColumnIndexOrThrow(_cursor, "diamonds");
            final int _cursorIndexOfVipExpired = CursorUtil.getColumnIndexOrThrow(_cursor, "vipExpired");
            final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime");
            final int _cursorIndexOfRemoveAd = CursorUtil.getColumnIndexOrThrow(_cursor, "removeAd");
            final int _cursorIndexOfVip = CursorUtil.getColumnIndexOrThrow(_cursor, "vip");
            final int _cursorIndexOfDeviceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceToken");
            final int _cursorIndexOfFcmToken = CursorUtil.getColumnIndexOrThrow(_cursor, "fcmToken");
            final AppDBUser _result;
            // LIMIT 1 allows at most one row; when moveToFirst is false there is no match and the
            // result is null, not an empty user.
            if(_cursor.moveToFirst()) {
                _result = new AppDBUser();
                _result.userID = _cursor.getString(_cursorIndexOfUserID);
                _result.name = _cursor.getString(_cursorIndexOfName);
                _result.avatar = _cursor.getString(_cursorIndexOfAvatar);
                _result.email = _cursor.getString(_cursorIndexOfEmail);
                _result.loginToken = _cursor.getString(_cursorIndexOfLoginToken);
                _result.loginMode = _cursor.getInt(_cursorIndexOfLoginMode);
                // Stored integers become booleans by comparing with zero, so 1 or any other
                // non-zero value reads as true and 0 as false.
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfRateFlag);
                _result.rateFlag = _tmp != 0;
                _result.diamonds = _cursor.getInt(_cursorIndexOfDiamonds);
                _result.vipExpired = _cursor.getLong(_cursorIndexOfVipExpired);
                _result.lastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfRemoveAd);
                _result.removeAd = _tmp_1 != 0;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfVip);
                _result.vip = _tmp_2 != 0;
                _result.deviceToken = _cursor.getString(_cursorIndexOfDeviceToken);
                _result.fcmToken = _cursor.getString(_cursorIndexOfFcmToken);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on every exit, including exceptions from the column lookups above, so the
            // cursor is closed and the statement goes back to the pool.
            _cursor.close();
            _statement.release();
        }
    }
}
