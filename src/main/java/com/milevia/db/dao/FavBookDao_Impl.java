/*
 * Keeps a per-user list of FavBook rows in the t_shelfs table and reads them back for the
 * FavBookDao interface, all through the single RoomDatabase passed to the constructor. Writes use
 * one of three paths: an insertion adapter that upserts whole rows, a deletion adapter that
 * matches on dbId and uid, or one of three reusable statements for a single-row delete, a per-uid
 * delete and a readTime update. Each write runs in its own transaction, which commits only if the
 * statement returns without throwing. Reads bind their arguments into a pooled query and close the
 * cursor and release the query in a finally block. Row-returning reads map every column by name
 * onto a new FavBook. Every statement filters by uid, and every list read sorts by readTime,
 * newest first.
 */
package com.milevia.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.milevia.db.FavBook;

import java.util.ArrayList;
import java.util.List;

public final class FavBookDao_Impl implements FavBookDao {
  /**
   * The database that every adapter, shared statement and query in this class runs against; it
   * also owns the transactions opened by the write methods.
   */
  private final RoomDatabase __db;

  /**
   * Upserts whole FavBook rows; createOrUpdateFavBook (one book) and insertOrUpdateInBatch (a
   * list) both use it, so they share one compiled INSERT OR REPLACE.
   */
  private final EntityInsertionAdapter<FavBook> __insertionAdapterOfFavBook;

  /**
   * Deletes rows matched by the entity's dbId and uid; only deleteFavBooks uses it.
   */
  private final EntityDeletionOrUpdateAdapter<FavBook> __deletionAdapterOfFavBook;

  /**
   * Reusable compiled statement behind updateFavBookReadTimeAndResetState; it must be acquired
   * before binding and released after use so later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateFavBookReadTimeAndResetState;

  /**
   * Both deleteFavBookByDBId and deleteFavBookByID use this statement, so changing its SQL changes
   * both methods.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteFavBookByDBId;

  /**
   * Backs deleteFavBooksByUID and removes every row belonging to one uid.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteFavBooksByUID;

  /**
   * Builds all adapters and shared statements once against the given database. Each one only
   * supplies its SQL through createQuery, and the statement is compiled when it is first acquired.
   */
  public FavBookDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavBook = new EntityInsertionAdapter<FavBook>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes this an upsert: if the new row clashes with an existing row on a
        // unique or primary key, SQLite deletes the old row and inserts the new one. Every column
        // is overwritten, not merged. The sixteen placeholders are bound by position in bind
        // below, so adding a column means changing both this column list and the matching bind
        // index.
        return "INSERT OR REPLACE INTO `t_shelfs` (`dbId`,`uid`,`srcId`,`bookName`,`author`,`cover`,`brief`,`readOffset`,`readTime`,`readChapterId`,`readChapterName`,`readChapterUrl`,`latestChapterId`,`readFlag`,`finished`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavBook value) {
        // Each nullable string field is bound as SQL NULL when it is null, because bindString does
        // not accept a null value.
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
        if (value.bookName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.bookName);
        }
        if (value.author == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.author);
        }
        if (value.cover == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.cover);
        }
        if (value.brief == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.brief);
        }
        // readOffset and readTime get no null branch and are bound straight as integers; the read
        // methods take readOffset back with getInt and readTime with getLong.
        stmt.bindLong(8, value.readOffset);
        stmt.bindLong(9, value.readTime);
        if (value.readChapterId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.readChapterId);
        }
        if (value.readChapterName == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.readChapterName);
        }
        if (value.readChapterUrl == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.readChapterUrl);
        }
        if (value.latestChapterId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.latestChapterId);
        }
        stmt.bindLong(14, value.readFlag);
        final int _tmp;
        // SQLite has no boolean column type, so finished is stored as 1 for true and 0 for false;
        // the read methods turn any nonzero value back into true.
        _tmp = value.finished ? 1 : 0;
        stmt.bindLong(15, _tmp);
        stmt.bindLong(16, value.updateTime);
      }
    };
    this.__deletionAdapterOfFavBook = new EntityDeletionOrUpdateAdapter<FavBook>(__db) {
      @Override
      public String createQuery() {
        // A row is deleted only when both dbId and uid match. A FavBook whose uid differs from the
        // stored row deletes nothing, even if its dbId matches. A null in either field never
        // matches, because NULL = NULL is not true in SQL.
        return "DELETE FROM `t_shelfs` WHERE `dbId` = ? AND `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavBook value) {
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
    this.__preparedStmtOfUpdateFavBookReadTimeAndResetState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only readTime is written; every other column, including readFlag and finished, keeps its
        // value. The placeholders run time, uid, dbId, and the binding in
        // updateFavBookReadTimeAndResetState follows that order.
        final String _query = "UPDATE t_shelfs SET readTime=? WHERE uid=? AND dbId =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFavBookByDBId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholders run uid then dbId, the reverse of the deletion adapter's dbId-then-uid
        // order, so code binding this statement must put uid first.
        final String _query = "DELETE  FROM t_shelfs WHERE uid=? AND dbId =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFavBooksByUID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every shelf row of one uid in a single statement.
        final String _query = "DELETE  FROM t_shelfs WHERE uid=?";
        return _query;
      }
    };
  }

  /**
   * Upserts one book inside its own transaction. setTransactionSuccessful is reached only if
   * insert returns normally. On failure, endTransaction rolls back and the exception reaches the
   * caller.
   */
  @Override
  public void createOrUpdateFavBook(final FavBook book) {
    // Throws if a suspending transaction is active, because this method blocks the calling thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFavBook.insert(book);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the rows that match both this uid and this dbId, binding them in the shared
   * statement's uid-then-dbId order. For example, ("u1", "b7") removes only u1's row for b7 and
   * leaves b7 on other users' shelves. A null for either argument binds NULL, which matches no
   * row, so nothing is deleted.
   */
  @Override
  public void deleteFavBookByDBId(String uid, String dbId) {
    __db.assertNotSuspendingTransaction();
    // acquire returns the shared compiled statement, or a fresh one if another caller holds it;
    // the finally block below must release it even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFavBookByDBId.acquire();
    int _argIndex = 1;
    if (uid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    if (dbId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dbId);
    }
    // Binding does not touch the database, so it happens before the transaction begins and only
    // executeUpdateDelete runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing the statement here, in finally, keeps it reusable. If it were never released,
      // every later call would compile a new statement.
      __preparedStmtOfDeleteFavBookByDBId.release(_stmt);
    }
  }

  /**
   * Behaves exactly like deleteFavBookByDBId: it acquires the same shared statement and binds uid
   * then dbId in the same order.
   */
  @Override
  public void deleteFavBookByID(String uid, String dbId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFavBookByDBId.acquire();
    int _argIndex = 1;
    if (uid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uid);
    }
    _argIndex = 2;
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
      __preparedStmtOfDeleteFavBookByDBId.release(_stmt);
    }
  }

  /**
   * Deletes each listed book by its dbId and uid in one transaction, so if any delete throws, none
   * of them are kept. A book with no matching row simply deletes nothing. An empty list commits a
   * transaction that changes nothing. The count of deleted rows from handleMultiple is not
   * returned.
   */
  @Override
  public void deleteFavBooks(final List<FavBook> books) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFavBook.handleMultiple(books);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Clears a user's whole shelf with one statement. A null uid binds NULL and deletes nothing,
   * since uid=NULL is never true.
   */
  @Override
  public void deleteFavBooksByUID(String uid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFavBooksByUID.acquire();
    int _argIndex = 1;
    if (uid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFavBooksByUID.release(_stmt);
    }
  }

  /**
   * Returns every row for uid, newest readTime first. getAllFavBooks, getAllShelfBooks and
   * getDeleteFavBooks run the same query and mapping, so all four return the same list for the
   * same uid. The order of rows with equal readTime is not fixed by SQLite.
   */
  @Override
  public List<FavBook> getAddFavBooks(String uid) {
    final String _sql = "SELECT * FROM t_shelfs WHERE uid=?  order by readTime desc";
    // acquire takes a pooled query sized for one argument; release in the finally block returns it
    // to the pool after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread, without copying the cursor and without a cancellation
    // signal, so the caller blocks until the cursor is ready.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, so SELECT * keeps working if
      // the table's column order changes. A missing column throws IllegalArgumentException instead
      // of reading the wrong field.
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfSrcId = CursorUtil.getColumnIndexOrThrow(_cursor, "srcId");
      final int _cursorIndexOfBookName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookName");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
      final int _cursorIndexOfReadOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "readOffset");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "readTime");
      final int _cursorIndexOfReadChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterId");
      final int _cursorIndexOfReadChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterName");
      final int _cursorIndexOfReadChapterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterUrl");
      final int _cursorIndexOfLatestChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "latestChapterId");
      final int _cursorIndexOfReadFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "readFlag");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      // getCount presizes the list to the number of matching rows. With no rows the loop never
      // runs and an empty list, not null, is returned.
      final List<FavBook> _result = new ArrayList<FavBook>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavBook _item;
        _item = new FavBook();
        _item.dbId = _cursor.getString(_cursorIndexOfDbId);
        _item.uid = _cursor.getString(_cursorIndexOfUid);
        _item.srcId = _cursor.getString(_cursorIndexOfSrcId);
        _item.bookName = _cursor.getString(_cursorIndexOfBookName);
        _item.author = _cursor.getString(_cursorIndexOfAuthor);
        _item.cover = _cursor.getString(_cursorIndexOfCover);
        _item.brief = _cursor.getString(_cursorIndexOfBrief);
        _item.readOffset = _cursor.getInt(_cursorIndexOfReadOffset);
        _item.readTime = _cursor.getLong(_cursorIndexOfReadTime);
        _item.readChapterId = _cursor.getString(_cursorIndexOfReadChapterId);
        _item.readChapterName = _cursor.getString(_cursorIndexOfReadChapterName);
        _item.readChapterUrl = _cursor.getString(_cursorIndexOfReadChapterUrl);
        _item.latestChapterId = _cursor.getString(_cursorIndexOfLatestChapterId);
        _item.readFlag = _cursor.getInt(_cursorIndexOfReadFlag);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFinished);
        // Any nonzero stored value becomes true: a stored 1 gives true and 0 gives false, matching
        // the 1/0 written by bind.
        _item.finished = _tmp != 0;
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same SQL, ordering and row mapping as getAddFavBooks; only the spacing in the query text
   * differs.
   */
  @Override
  public List<FavBook> getAllFavBooks(String uid) {
    final String _sql = "SELECT * FROM t_shelfs WHERE uid=? order by readTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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
      final int _cursorIndexOfBookName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookName");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
      final int _cursorIndexOfReadOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "readOffset");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "readTime");
      final int _cursorIndexOfReadChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterId");
      final int _cursorIndexOfReadChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterName");
      final int _cursorIndexOfReadChapterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterUrl");
      final int _cursorIndexOfLatestChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "latestChapterId");
      final int _cursorIndexOfReadFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "readFlag");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final List<FavBook> _result = new ArrayList<FavBook>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavBook _item;
        _item = new FavBook();
        _item.dbId = _cursor.getString(_cursorIndexOfDbId);
        _item.uid = _cursor.getString(_cursorIndexOfUid);
        _item.srcId = _cursor.getString(_cursorIndexOfSrcId);
        _item.bookName = _cursor.getString(_cursorIndexOfBookName);
        _item.author = _cursor.getString(_cursorIndexOfAuthor);
        _item.cover = _cursor.getString(_cursorIndexOfCover);
        _item.brief = _cursor.getString(_cursorIndexOfBrief);
        _item.readOffset = _cursor.getInt(_cursorIndexOfReadOffset);
        _item.readTime = _cursor.getLong(_cursorIndexOfReadTime);
        _item.readChapterId = _cursor.getString(_cursorIndexOfReadChapterId);
        _item.readChapterName = _cursor.getString(_cursorIndexOfReadChapterName);
        _item.readChapterUrl = _cursor.getString(_cursorIndexOfReadChapterUrl);
        _item.latestChapterId = _cursor.getString(_cursorIndexOfLatestChapterId);
        _item.readFlag = _cursor.getInt(_cursorIndexOfReadFlag);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFinished);
        _item.finished = _tmp != 0;
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same query and mapping as getAllFavBooks; it returns every row for uid sorted by readTime
   * descending.
   */
  @Override
  public List<FavBook> getAllShelfBooks(String uid) {
    final String _sql = "SELECT * FROM t_shelfs WHERE uid=? order by readTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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
      final int _cursorIndexOfBookName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookName");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
      final int _cursorIndexOfReadOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "readOffset");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "readTime");
      final int _cursorIndexOfReadChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterId");
      final int _cursorIndexOfReadChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterName");
      final int _cursorIndexOfReadChapterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterUrl");
      final int _cursorIndexOfLatestChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "latestChapterId");
      final int _cursorIndexOfReadFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "readFlag");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final List<FavBook> _result = new ArrayList<FavBook>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavBook _item;
        _item = new FavBook();
        _item.dbId = _cursor.getString(_cursorIndexOfDbId);
        _item.uid = _cursor.getString(_cursorIndexOfUid);
        _item.srcId = _cursor.getString(_cursorIndexOfSrcId);
        _item.bookName = _cursor.getString(_cursorIndexOfBookName);
        _item.author = _cursor.getString(_cursorIndexOfAuthor);
        _item.cover = _cursor.getString(_cursorIndexOfCover);
        _item.brief = _cursor.getString(_cursorIndexOfBrief);
        _item.readOffset = _cursor.getInt(_cursorIndexOfReadOffset);
        _item.readTime = _cursor.getLong(_cursorIndexOfReadTime);
        _item.readChapterId = _cursor.getString(_cursorIndexOfReadChapterId);
        _item.readChapterName = _cursor.getString(_cursorIndexOfReadChapterName);
        _item.readChapterUrl = _cursor.getString(_cursorIndexOfReadChapterUrl);
        _item.latestChapterId = _cursor.getString(_cursorIndexOfLatestChapterId);
        _item.readFlag = _cursor.getInt(_cursorIndexOfReadFlag);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFinished);
        _item.finished = _tmp != 0;
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same query and mapping as getAllFavBooks; nothing in the SQL selects deleted rows, so it
   * returns the user's whole shelf.
   */
  @Override
  public List<FavBook> getDeleteFavBooks(String uid) {
    final String _sql = "SELECT * FROM t_shelfs WHERE uid=? order by readTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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
      final int _cursorIndexOfBookName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookName");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
      final int _cursorIndexOfReadOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "readOffset");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "readTime");
      final int _cursorIndexOfReadChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterId");
      final int _cursorIndexOfReadChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterName");
      final int _cursorIndexOfReadChapterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterUrl");
      final int _cursorIndexOfLatestChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "latestChapterId");
      final int _cursorIndexOfReadFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "readFlag");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final List<FavBook> _result = new ArrayList<FavBook>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavBook _item;
        _item = new FavBook();
        _item.dbId = _cursor.getString(_cursorIndexOfDbId);
        _item.uid = _cursor.getString(_cursorIndexOfUid);
        _item.srcId = _cursor.getString(_cursorIndexOfSrcId);
        _item.bookName = _cursor.getString(_cursorIndexOfBookName);
        _item.author = _cursor.getString(_cursorIndexOfAuthor);
        _item.cover = _cursor.getString(_cursorIndexOfCover);
        _item.brief = _cursor.getString(_cursorIndexOfBrief);
        _item.readOffset = _cursor.getInt(_cursorIndexOfReadOffset);
        _item.readTime = _cursor.getLong(_cursorIndexOfReadTime);
        _item.readChapterId = _cursor.getString(_cursorIndexOfReadChapterId);
        _item.readChapterName = _cursor.getString(_cursorIndexOfReadChapterName);
        _item.readChapterUrl = _cursor.getString(_cursorIndexOfReadChapterUrl);
        _item.latestChapterId = _cursor.getString(_cursorIndexOfLatestChapterId);
        _item.readFlag = _cursor.getInt(_cursorIndexOfReadFlag);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFinished);
        _item.finished = _tmp != 0;
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one row by dbId and uid, returning null when none matches, which includes any call
   * where either argument is null. Here the arguments bind in dbId-then-uid order, opposite to the
   * delete and update statements, though the Java parameters stay uid, dbId. LIMIT 1 means only
   * the first matching row is read.
   */
  @Override
  public FavBook getShelfBookById(String uid, String dbId) {
    final String _sql = "SELECT * FROM t_shelfs WHERE dbId= ? AND uid=? LIMIT 1";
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
      final int _cursorIndexOfBookName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookName");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
      final int _cursorIndexOfReadOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "readOffset");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "readTime");
      final int _cursorIndexOfReadChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterId");
      final int _cursorIndexOfReadChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterName");
      final int _cursorIndexOfReadChapterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterUrl");
      final int _cursorIndexOfLatestChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "latestChapterId");
      final int _cursorIndexOfReadFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "readFlag");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final FavBook _result;
      // moveToFirst returns false on an empty result, and that is the only path that yields null.
      if(_cursor.moveToFirst()) {
        _result = new FavBook();
        _result.dbId = _cursor.getString(_cursorIndexOfDbId);
        _result.uid = _cursor.getString(_cursorIndexOfUid);
        _result.srcId = _cursor.getString(_cursorIndexOfSrcId);
        _result.bookName = _cursor.getString(_cursorIndexOfBookName);
        _result.author = _cursor.getString(_cursorIndexOfAuthor);
        _result.cover = _cursor.getString(_cursorIndexOfCover);
        _result.brief = _cursor.getString(_cursorIndexOfBrief);
        _result.readOffset = _cursor.getInt(_cursorIndexOfReadOffset);
        _result.readTime = _cursor.getLong(_cursorIndexOfReadTime);
        _result.readChapterId = _cursor.getString(_cursorIndexOfReadChapterId);
        _result.readChapterName = _cursor.getString(_cursorIndexOfReadChapterName);
        _result.readChapterUrl = _cursor.getString(_cursorIndexOfReadChapterUrl);
        _result.latestChapterId = _cursor.getString(_cursorIndexOfLatestChapterId);
        _result.readFlag = _cursor.getInt(_cursorIndexOfReadFlag);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFinished);
        _result.finished = _tmp != 0;
        _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one page of the shelf, ordered by readTime descending. SQLite reads LIMIT a, b as
   * offset a and count b, so from is the number of rows skipped and number is the page size. For
   * example, from=20 and number=10 returns the 21st to 30th newest rows. A from past the end gives
   * an empty list, and a negative number means no upper bound.
   */
  @Override
  public List<FavBook> getShelfBooksFrom(String uid, int from, int number) {
    final String _sql = "SELECT * FROM t_shelfs WHERE uid=? order by readTime  desc LIMIT ?, ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    // The offset and count bind as integers, so SQLite applies them as numbers rather than text.
    _statement.bindLong(_argIndex, from);
    _argIndex = 3;
    _statement.bindLong(_argIndex, number);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfSrcId = CursorUtil.getColumnIndexOrThrow(_cursor, "srcId");
      final int _cursorIndexOfBookName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookName");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
      final int _cursorIndexOfReadOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "readOffset");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "readTime");
      final int _cursorIndexOfReadChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterId");
      final int _cursorIndexOfReadChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterName");
      final int _cursorIndexOfReadChapterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "readChapterUrl");
      final int _cursorIndexOfLatestChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "latestChapterId");
      final int _cursorIndexOfReadFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "readFlag");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final List<FavBook> _result = new ArrayList<FavBook>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavBook _item;
        _item = new FavBook();
        _item.dbId = _cursor.getString(_cursorIndexOfDbId);
        _item.uid = _cursor.getString(_cursorIndexOfUid);
        _item.srcId = _cursor.getString(_cursorIndexOfSrcId);
        _item.bookName = _cursor.getString(_cursorIndexOfBookName);
        _item.author = _cursor.getString(_cursorIndexOfAuthor);
        _item.cover = _cursor.getString(_cursorIndexOfCover);
        _item.brief = _cursor.getString(_cursorIndexOfBrief);
        _item.readOffset = _cursor.getInt(_cursorIndexOfReadOffset);
        _item.readTime = _cursor.getLong(_cursorIndexOfReadTime);
        _item.readChapterId = _cursor.getString(_cursorIndexOfReadChapterId);
        _item.readChapterName = _cursor.getString(_cursorIndexOfReadChapterName);
        _item.readChapterUrl = _cursor.getString(_cursorIndexOfReadChapterUrl);
        _item.latestChapterId = _cursor.getString(_cursorIndexOfLatestChapterId);
        _item.readFlag = _cursor.getInt(_cursorIndexOfReadFlag);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFinished);
        _item.finished = _tmp != 0;
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Upserts a whole list in one transaction, using the same INSERT OR REPLACE as
   * createOrUpdateFavBook; if any row fails, the whole batch rolls back. Rows are inserted in list
   * order, so when two entries clash on a unique key, the later one replaces the earlier.
   */
  @Override
  public void insertOrUpdateInBatch(final List<FavBook> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFavBook.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows with this uid and dbId; bookId is bound to the dbId placeholder.
   * count(*) without GROUP BY always yields exactly one row, so LIMIT 1 caps that row, not the
   * count. Callers get 0 when the book is absent, including when uid or bookId is null.
   */
  @Override
  public int isFavBook(String uid, String bookId) {
    final String _sql = "SELECT count(*) FROM t_shelfs WHERE uid=? AND dbId=? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    if (bookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // The count is in column 0 of the single result row; the zero in the else branch covers an
        // empty cursor.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Sets readTime to time for the row matching uid and dbId; the SQL changes no other column.
   * Binding follows the statement's time, uid, dbId placeholder order. A missing row or a null
   * argument is not an error: the update affects zero rows, and that count is discarded.
   */
  @Override
  public void updateFavBookReadTimeAndResetState(String uid, String dbId, long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFavBookReadTimeAndResetState.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    if (uid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uid);
    }
    _argIndex = 3;
    if (dbId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dbId);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows changed, which this method ignores; zero
      // matching rows still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returning the statement after endTransaction, inside finally, keeps the shared statement
      // reusable on the next call even if the update threw.
      __preparedStmtOfUpdateFavBookReadTimeAndResetState.release(_stmt);
    }
  }
}
