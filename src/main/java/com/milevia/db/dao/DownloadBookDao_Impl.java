/*
 * Implements the download-book access methods over a RoomDatabase. The constructor prepares one
 * reusable insert adapter and one reusable delete statement. Each write runs in its own
 * transaction, which rolls back unless it reaches setTransactionSuccessful. Reads map a cursor row
 * by row into DownloadBook objects.
 */
package com.milevia.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.milevia.db.DownloadBook;

import java.util.ArrayList;
import java.util.List;

public final class DownloadBookDao_Impl implements DownloadBookDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<DownloadBook> __insertionAdapterOfDownloadBook;

    private final SharedSQLiteStatement __preparedStmtOfDeleteDownloadBook;

    public DownloadBookDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Binds dbId to placeholder 1 and srcId to placeholder 2, storing null fields as SQL NULL
        // instead of passing them to bindString.
        this.__insertionAdapterOfDownloadBook = new EntityInsertionAdapter<DownloadBook>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `t_downloadbook` (`dbId`,`srcId`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadBook value) {
                if (value.dbId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.dbId);
                }
                if (value.srcId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.srcId);
                }
            }
        };
        // Kept for the object's lifetime, so each delete call acquires and releases the compiled
        // statement instead of recompiling it.
        this.__preparedStmtOfDeleteDownloadBook = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE from  t_downloadbook where dbId =?";
                return _query;
            }
        };
    }

    @Override
    public void createOrUpdateBaseBook(final DownloadBook baseBook) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If insert throws, setTransactionSuccessful is skipped and endTransaction in the
            // finally block rolls the write back.
            __insertionAdapterOfDownloadBook.insert(baseBook);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteDownloadBook(final String dbId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDownloadBook.acquire();
        int _argIndex = 1;
        // A null dbId binds NULL, and since dbId = NULL is never true in SQL, the delete then
        // removes no rows.
        if (dbId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, dbId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Releasing the statement here returns it for reuse even when the delete throws.
            __preparedStmtOfDeleteDownloadBook.release(_stmt);
        }
    }

    @Override
    public List<DownloadBook> loadAllDownloadBooks() {
        final String _sql = "SELECT * FROM t_downloadbook";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Runs the parameterless query (acquired with zero bind arguments) and hands back an open
        // cursor this method must close.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Throws if the result lacks either column, before any row is read.
            final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
            final int _cursorIndexOfSrcId = CursorUtil.getColumnIndexOrThrow(_cursor, "srcId");
            // The row count sizes the list up front; an empty table yields an empty list, not
            // null.
            final List<DownloadBook> _result = new ArrayList<DownloadBook>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DownloadBook _item;
                _item = new DownloadBook();
                _item.dbId = _cursor.getString(_cursorIndexOfDbId);
                _item.srcId = _cursor.getString(_cursorIndexOfSrcId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
