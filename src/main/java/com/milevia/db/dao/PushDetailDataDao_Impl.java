/*
 * Stores push records in the t_pushdata table through Room and reads them back. The constructor
 * builds two adapters: an insert-or-replace adapter that binds all twelve columns, and a delete
 * adapter keyed on pushid. Each write method wraps its adapter call in its own transaction. The
 * read method binds its argument into a pooled query and copies each cursor row into a new
 * PushDetailData field by field. It then closes the cursor and releases the statement whether or
 * not mapping succeeds.
 */
package com.milevia.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.milevia.db.PushDetailData;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PushDetailDataDao_Impl implements PushDetailDataDao {
  private final RoomDatabase __db;

  // Compiled once and reused for every save. With OR REPLACE, a row that clashes on a unique or
  // primary key is removed before the new one is written, so saving the same record twice leaves
  // one row.
  private final EntityInsertionAdapter<PushDetailData> __insertionAdapterOfPushDetailData;

  private final EntityDeletionOrUpdateAdapter<PushDetailData> __deletionAdapterOfPushDetailData;

  public PushDetailDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPushDetailData = new EntityInsertionAdapter<PushDetailData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `t_pushdata` (`pushid`,`posId`,`adCover`,`adText`,`adOkText`,`showLimit`,`clickLimit`,`startDate`,`endDate`,`dataUri`,`showedCnt`,`clickedCnt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushDetailData value) {
        // Placeholders are 1-based and follow the column order in the INSERT text, so adding a
        // column means changing the list, the number of question marks and these indices together.
        // Null strings go through bindNull because bindString does not accept null.
        if (value.pushid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.pushid);
        }
        // Primitive fields cannot be null, so they are bound directly with no check.
        stmt.bindLong(2, value.posId);
        if (value.adCover == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.adCover);
        }
        if (value.adText == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.adText);
        }
        if (value.adOkText == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.adOkText);
        }
        stmt.bindLong(6, value.showLimit);
        stmt.bindLong(7, value.clickLimit);
        stmt.bindLong(8, value.startDate);
        stmt.bindLong(9, value.endDate);
        if (value.dataUri == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.dataUri);
        }
        stmt.bindLong(11, value.showedCnt);
        stmt.bindLong(12, value.clickedCnt);
      }
    };
    // Binds only pushid, so a delete matches on that column alone and ignores every other field of
    // the passed object. An object whose pushid matches no row deletes nothing.
    this.__deletionAdapterOfPushDetailData = new EntityDeletionOrUpdateAdapter<PushDetailData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `t_pushdata` WHERE `pushid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushDetailData value) {
        if (value.pushid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.pushid);
        }
      }
    };
  }

  @Override
  public void createOrUpdateBookData(PushDetailData bd) {
    // Room's guard that this blocking call is not made from inside a coroutine-style transaction.
    __db.assertNotSuspendingTransaction();
    // endTransaction in the finally commits only if setTransactionSuccessful was reached. If
    // insert throws, the write is rolled back and the exception propagates to the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPushDetailData.insert(bd);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(PushDetailData bd) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed; that count is dropped here.
      __deletionAdapterOfPushDetailData.handle(bd);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<PushDetailData> bds) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is bound and executed in turn on the same statement inside one transaction.
      // Either all deletes commit or, if one throws, none do. An empty list commits an empty
      // transaction.
      __deletionAdapterOfPushDetailData.handleMultiple(bds);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PushDetailData> getDataByPos(int pos) {
    // LIMIT 1 caps the returned list at one element. No match gives an empty list, never null.
    final String _sql = "SELECT * FROM t_pushdata WHERE  pushid=? LIMIT 1";
    // The statement is borrowed from Room's shared pool and must be handed back through release,
    // which the finally below does after closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pos);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name before the loop, so a missing column throws
      // instead of silently reading the wrong field.
      final int _cursorIndexOfPushid = CursorUtil.getColumnIndexOrThrow(_cursor, "pushid");
      final int _cursorIndexOfPosId = CursorUtil.getColumnIndexOrThrow(_cursor, "posId");
      final int _cursorIndexOfAdCover = CursorUtil.getColumnIndexOrThrow(_cursor, "adCover");
      final int _cursorIndexOfAdText = CursorUtil.getColumnIndexOrThrow(_cursor, "adText");
      final int _cursorIndexOfAdOkText = CursorUtil.getColumnIndexOrThrow(_cursor, "adOkText");
      final int _cursorIndexOfShowLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "showLimit");
      final int _cursorIndexOfClickLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "clickLimit");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfDataUri = CursorUtil.getColumnIndexOrThrow(_cursor, "dataUri");
      final int _cursorIndexOfShowedCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "showedCnt");
      final int _cursorIndexOfClickedCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "clickedCnt");
      // Presized to the cursor's row count, which the LIMIT holds to 0 or 1.
      final List<PushDetailData> _result = new ArrayList<PushDetailData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PushDetailData _item;
        _item = new PushDetailData();
        _item.pushid = _cursor.getString(_cursorIndexOfPushid);
        _item.posId = _cursor.getInt(_cursorIndexOfPosId);
        _item.adCover = _cursor.getString(_cursorIndexOfAdCover);
        _item.adText = _cursor.getString(_cursorIndexOfAdText);
        _item.adOkText = _cursor.getString(_cursorIndexOfAdOkText);
        _item.showLimit = _cursor.getInt(_cursorIndexOfShowLimit);
        _item.clickLimit = _cursor.getInt(_cursorIndexOfClickLimit);
        _item.startDate = _cursor.getLong(_cursorIndexOfStartDate);
        _item.endDate = _cursor.getLong(_cursorIndexOfEndDate);
        _item.dataUri = _cursor.getString(_cursorIndexOfDataUri);
        _item.showedCnt = _cursor.getInt(_cursorIndexOfShowedCnt);
        _item.clickedCnt = _cursor.getInt(_cursorIndexOfClickedCnt);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on both normal return and exception, closing the cursor before the statement returns
      // to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
