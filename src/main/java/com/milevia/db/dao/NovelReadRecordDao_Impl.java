/*
 * Persists NovelReadRecord objects as rows of the t_bookhistory table through Room. The
 * constructor builds two statement adapters on the shared database: one upserts all fourteen
 * columns, the other deletes by the dbId and uid pair. Each write method wraps one adapter call in
 * a transaction that commits only if that call returns. Each read method acquires a pooled query,
 * binds its arguments, copies cursor rows field by field into new records, then closes the cursor
 * and releases the query in a finally block. The column-to-field mapping is repeated in bind and
 * in every reader, so a schema change must touch each copy.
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

import com.milevia.db.NovelReadRecord;

import java.util.ArrayList;
import java.util.List;

public final class NovelReadRecordDao_Impl implements NovelReadRecordDao {
  /**
   * Shared by both adapters and all queries, so records written here are the same ones the readers
   * below find.
   */
  private final RoomDatabase __db;

  /**
   * Writes with INSERT OR REPLACE: a row that collides on a unique or primary key constraint is
   * removed and the new row inserted, so one call both creates and updates.
   */
  private final EntityInsertionAdapter<NovelReadRecord> __insertionAdapterOfNovelReadRecord;

  private final EntityDeletionOrUpdateAdapter<NovelReadRecord> __deletionAdapterOfNovelReadRecord;

  public NovelReadRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNovelReadRecord = new EntityInsertionAdapter<NovelReadRecord>(__db) {
      @Override
      public String createQuery() {
        // The fourteen placeholders follow the listed column order, and bind below must fill
        // indexes 1 to 14 in exactly that order; a shift would store values in the wrong columns.
        return "INSERT OR REPLACE INTO `t_bookhistory` (`dbId`,`uid`,`srcId`,`readPercent`,`bookName`,`author`,`cover`,`brief`,`readOffset`,`readTime`,`readChapterId`,`readChapterUrl`,`readChapterName`,`cateName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NovelReadRecord value) {
        // Reference fields are tested for null because Android's bindString throws on a null
        // value; a null field is stored as SQL NULL instead.
        if (value.dbId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.dbId);
        }
        if (value.uid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uid);
        }
        if (value.srcId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.srcId);
        }
        // readPercent, readOffset and readTime are primitives, so they cannot be null and are
        // bound directly as 64-bit integers; the readers read the first two back with getInt and
        // readTime with getLong.
        stmt.bindLong(4, value.readPercent);
        if (value.bookName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.bookName);
        }
        if (value.author == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.author);
        }
        if (value.cover == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.cover);
        }
        if (value.brief == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.brief);
        }
        stmt.bindLong(9, value.readOffset);
        stmt.bindLong(10, value.readTime);
        // The last four columns go through getters instead of fields, and each getter is called
        // twice, once for the null test and once to bind.
        if (value.getReadChapterId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getReadChapterId());
        }
        if (value.getReadChapterUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getReadChapterUrl());
        }
        if (value.getReadChapterName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getReadChapterName());
        }
        if (value.getCateName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCateName());
        }
      }
    };
    this.__deletionAdapterOfNovelReadRecord = new EntityDeletionOrUpdateAdapter<NovelReadRecord>(__db) {
      @Override
      public String createQuery() {
        // Matches on dbId and uid together, so a record removes only the row for that book and
        // that user; if either field is null, the comparison with NULL is never true and nothing
        // is deleted.
        return "DELETE FROM `t_bookhistory` WHERE `dbId` = ? AND `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NovelReadRecord value) {
        // Indexes 1 and 2 must follow the order of the WHERE clause, dbId first and uid second.
        if (value.dbId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.dbId);
        }
        if (value.uid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uid);
        }
      }
    };
  }

  @Override
  public void createOrUpdateReadRecord(final NovelReadRecord record) {
    // Room check that rejects running this blocking method from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNovelReadRecord.insert(record);
      // Reached only if insert returns normally; if it throws, endTransaction in the finally block
      // rolls the write back and the exception propagates to the caller.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void createOrUpdateReadRecords(final List<NovelReadRecord> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every record in the list is inserted inside one transaction, so they commit together or,
      // if any insert throws, none are kept; an empty list commits no change.
      __insertionAdapterOfNovelReadRecord.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteReadBookRecord(final NovelReadRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the DELETE for this record; a record with no matching row leaves the table unchanged
      // without an error.
      __deletionAdapterOfNovelReadRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public NovelReadRecord getLastestRecord() {
    // Sorting by readTime descending with LIMIT 1 yields the most recently read row across all
    // uids, since the query has no uid filter; rows that tie on readTime come back in no defined
    // order.
    final String _sql = "SELECT * FROM t_bookhistory  order by readTime desc LIMIT 1";
    // Zero arguments because the SQL has no placeholders; the query comes from a shared pool and
    // must be released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false uses the cursor directly rather than copying it into memory first, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is resolved by name once before any row is read; getColumnIndexOrThrow
      // throws if the result lacks the column, so a renamed column fails here rather than yielding
      // wrong data.
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfSrcId = CursorUtil.getColumnIndexOrThrow(_cursor, "srcId");
      final int _cursorIndexOfReadPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "readPercent");
      final int _cursorIndexOfBookName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookName");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
      final int _cursorIndexOfReadOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "readOffset");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "readTime");
      final int _cursorIndexOfReadChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterId");
      final int _cursorIndexOfReadChapterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterUrl");
      final int _cursorIndexOfReadChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterName");
      final int _cursorIndexOfCateName = CursorUtil.getColumnIndexOrThrow(_cursor, "cateName");
      final NovelReadRecord _result;
      // moveToFirst returns false on an empty table, and the method then returns null rather than
      // an empty record.
      if(_cursor.moveToFirst()) {
        _result = new NovelReadRecord();
        _result.dbId = _cursor.getString(_cursorIndexOfDbId);
        _result.uid = _cursor.getString(_cursorIndexOfUid);
        _result.srcId = _cursor.getString(_cursorIndexOfSrcId);
        _result.readPercent = _cursor.getInt(_cursorIndexOfReadPercent);
        _result.bookName = _cursor.getString(_cursorIndexOfBookName);
        _result.author = _cursor.getString(_cursorIndexOfAuthor);
        _result.cover = _cursor.getString(_cursorIndexOfCover);
        _result.brief = _cursor.getString(_cursorIndexOfBrief);
        _result.readOffset = _cursor.getInt(_cursorIndexOfReadOffset);
        _result.readTime = _cursor.getLong(_cursorIndexOfReadTime);
        _result.setReadChapterId(_cursor.getString(_cursorIndexOfReadChapterId));
        _result.setReadChapterUrl(_cursor.getString(_cursorIndexOfReadChapterUrl));
        _result.setReadChapterName(_cursor.getString(_cursorIndexOfReadChapterName));
        _result.setCateName(_cursor.getString(_cursorIndexOfCateName));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor never stays open and the query returns to the
      // pool for reuse.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public NovelReadRecord getReadRecord(final String uid, final String dbId) {
    final String _sql = "SELECT * FROM t_bookhistory WHERE dbId= ? AND uid=? LIMIT 1";
    // Placeholder 1 is dbId and placeholder 2 is uid, following the WHERE clause rather than the
    // parameter order (uid, dbId).
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument binds SQL NULL; because dbId = NULL is never true, no row matches and the
    // method returns null.
    if (dbId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dbId);
    }
    _argIndex = 2;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfSrcId = CursorUtil.getColumnIndexOrThrow(_cursor, "srcId");
      final int _cursorIndexOfReadPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "readPercent");
      final int _cursorIndexOfBookName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookName");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
      final int _cursorIndexOfReadOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "readOffset");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "readTime");
      final int _cursorIndexOfReadChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterId");
      final int _cursorIndexOfReadChapterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterUrl");
      final int _cursorIndexOfReadChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterName");
      final int _cursorIndexOfCateName = CursorUtil.getColumnIndexOrThrow(_cursor, "cateName");
      final NovelReadRecord _result;
      // LIMIT 1 allows at most one row; when none matches, the result is null.
      if(_cursor.moveToFirst()) {
        _result = new NovelReadRecord();
        _result.dbId = _cursor.getString(_cursorIndexOfDbId);
        _result.uid = _cursor.getString(_cursorIndexOfUid);
        _result.srcId = _cursor.getString(_cursorIndexOfSrcId);
        _result.readPercent = _cursor.getInt(_cursorIndexOfReadPercent);
        _result.bookName = _cursor.getString(_cursorIndexOfBookName);
        _result.author = _cursor.getString(_cursorIndexOfAuthor);
        _result.cover = _cursor.getString(_cursorIndexOfCover);
        _result.brief = _cursor.getString(_cursorIndexOfBrief);
        _result.readOffset = _cursor.getInt(_cursorIndexOfReadOffset);
        _result.readTime = _cursor.getLong(_cursorIndexOfReadTime);
        _result.setReadChapterId(_cursor.getString(_cursorIndexOfReadChapterId));
        _result.setReadChapterUrl(_cursor.getString(_cursorIndexOfReadChapterUrl));
        _result.setReadChapterName(_cursor.getString(_cursorIndexOfReadChapterName));
        _result.setCateName(_cursor.getString(_cursorIndexOfCateName));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public NovelReadRecord getReadRecordsByFrom(final String uid, final String dbId) {
    // Same SQL, binding and mapping as getReadRecord, so for equal arguments both return records
    // with equal contents, each as a new object.
    final String _sql = "SELECT * FROM t_bookhistory WHERE dbId= ? AND uid=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (dbId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dbId);
    }
    _argIndex = 2;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfSrcId = CursorUtil.getColumnIndexOrThrow(_cursor, "srcId");
      final int _cursorIndexOfReadPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "readPercent");
      final int _cursorIndexOfBookName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookName");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
      final int _cursorIndexOfReadOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "readOffset");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "readTime");
      final int _cursorIndexOfReadChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterId");
      final int _cursorIndexOfReadChapterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterUrl");
      final int _cursorIndexOfReadChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterName");
      final int _cursorIndexOfCateName = CursorUtil.getColumnIndexOrThrow(_cursor, "cateName");
      final NovelReadRecord _result;
      if(_cursor.moveToFirst()) {
        _result = new NovelReadRecord();
        _result.dbId = _cursor.getString(_cursorIndexOfDbId);
        _result.uid = _cursor.getString(_cursorIndexOfUid);
        _result.srcId = _cursor.getString(_cursorIndexOfSrcId);
        _result.readPercent = _cursor.getInt(_cursorIndexOfReadPercent);
        _result.bookName = _cursor.getString(_cursorIndexOfBookName);
        _result.author = _cursor.getString(_cursorIndexOfAuthor);
        _result.cover = _cursor.getString(_cursorIndexOfCover);
        _result.brief = _cursor.getString(_cursorIndexOfBrief);
        _result.readOffset = _cursor.getInt(_cursorIndexOfReadOffset);
        _result.readTime = _cursor.getLong(_cursorIndexOfReadTime);
        _result.setReadChapterId(_cursor.getString(_cursorIndexOfReadChapterId));
        _result.setReadChapterUrl(_cursor.getString(_cursorIndexOfReadChapterUrl));
        _result.setReadChapterName(_cursor.getString(_cursorIndexOfReadChapterName));
        _result.setCateName(_cursor.getString(_cursorIndexOfCateName));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NovelReadRecord> getReadRecordsByFrom(final String uid, final int gt, final int lt) {
    // SQLite reads LIMIT a, b as offset a and count b, so gt is the number of rows skipped and lt
    // the most returned: gt = 20 and lt = 10 give the 21st to 30th most recently read rows of that
    // uid. A negative count lifts the upper bound.
    final String _sql = "SELECT * FROM t_bookhistory WHERE uid=? order by readTime desc LIMIT ?, ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    // Both ints are widened to long and fill placeholders 2 and 3, after uid at 1.
    _statement.bindLong(_argIndex, gt);
    _argIndex = 3;
    _statement.bindLong(_argIndex, lt);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfSrcId = CursorUtil.getColumnIndexOrThrow(_cursor, "srcId");
      final int _cursorIndexOfReadPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "readPercent");
      final int _cursorIndexOfBookName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookName");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
      final int _cursorIndexOfReadOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "readOffset");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "readTime");
      final int _cursorIndexOfReadChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterId");
      final int _cursorIndexOfReadChapterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterUrl");
      final int _cursorIndexOfReadChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterName");
      final int _cursorIndexOfCateName = CursorUtil.getColumnIndexOrThrow(_cursor, "cateName");
      // Sized to the row count up front; the list is empty rather than null when nothing matches,
      // for example when the offset is past the last row.
      final List<NovelReadRecord> _result = new ArrayList<NovelReadRecord>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one and the
      // loop visits each row once, in the readTime order set by the query.
      while(_cursor.moveToNext()) {
        final NovelReadRecord _item;
        _item = new NovelReadRecord();
        _item.dbId = _cursor.getString(_cursorIndexOfDbId);
        _item.uid = _cursor.getString(_cursorIndexOfUid);
        _item.srcId = _cursor.getString(_cursorIndexOfSrcId);
        _item.readPercent = _cursor.getInt(_cursorIndexOfReadPercent);
        _item.bookName = _cursor.getString(_cursorIndexOfBookName);
        _item.author = _cursor.getString(_cursorIndexOfAuthor);
        _item.cover = _cursor.getString(_cursorIndexOfCover);
        _item.brief = _cursor.getString(_cursorIndexOfBrief);
        _item.readOffset = _cursor.getInt(_cursorIndexOfReadOffset);
        _item.readTime = _cursor.getLong(_cursorIndexOfReadTime);
        _item.setReadChapterId(_cursor.getString(_cursorIndexOfReadChapterId));
        _item.setReadChapterUrl(_cursor.getString(_cursorIndexOfReadChapterUrl));
        _item.setReadChapterName(_cursor.getString(_cursorIndexOfReadChapterName));
        _item.setCateName(_cursor.getString(_cursorIndexOfCateName));
        // Appending in cursor order keeps the list newest first.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
