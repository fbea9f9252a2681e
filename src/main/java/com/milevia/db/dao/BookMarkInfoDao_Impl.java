/*
 * Runs the bookmark DAO against t_bookmark with two adapters built once in the constructor: one
 * upserts with INSERT OR REPLACE and one deletes by id. Each write runs inside its own
 * transaction, which is rolled back if the adapter throws. The two queries bind their arguments,
 * walk every matching row and copy each column into a new BookMarkInfo, returning a list that is
 * empty but not null when nothing matches.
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

import com.milevia.db.BookMarkInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class BookMarkInfoDao_Impl implements BookMarkInfoDao {
  private final RoomDatabase __db;

  /**
   * Shared by every upsert; its SQL sends the id through nullif so a zero id is written as NULL.
   */
  private final EntityInsertionAdapter<BookMarkInfo> __insertionAdapterOfBookMarkInfo;

  /**
   * Deletes only by id, so the other fields of the passed bookmark play no part in which row goes.
   */
  private final EntityDeletionOrUpdateAdapter<BookMarkInfo> __deletionAdapterOfBookMarkInfo;

  public BookMarkInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookMarkInfo = new EntityInsertionAdapter<BookMarkInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL and passes any other id through: id 0 inserts a
        // row without a given id, while id 7 replaces the existing row 7 because of OR REPLACE.
        return "INSERT OR REPLACE INTO `t_bookmark` (`id`,`dbId`,`srcId`,`readoffset`,`chapterId`,`chapterName`,`chapterUrl`,`bookName`,`p_id`,`firstLine`,`readTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookMarkInfo value) {
        // The id is bound even when it is 0; the SQL, not this code, decides that 0 means no id.
        stmt.bindLong(1, value.id);
        if (value.dbId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.dbId);
        }
        if (value.srcId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.srcId);
        }
        // readoffset is an int and readTime a long; neither can be null, so both are bound
        // directly.
        stmt.bindLong(4, value.readoffset);
        if (value.chapterId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.chapterId);
        }
        if (value.chapterName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.chapterName);
        }
        if (value.chapterUrl == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.chapterUrl);
        }
        if (value.bookName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.bookName);
        }
        if (value.p_id == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.p_id);
        }
        if (value.firstLine == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.firstLine);
        }
        stmt.bindLong(11, value.readTime);
      }
    };
    this.__deletionAdapterOfBookMarkInfo = new EntityDeletionOrUpdateAdapter<BookMarkInfo>(__db) {
      @Override
      public String createQuery() {
        // Removes the row whose id equals the bookmark's id; if no row has that id nothing is
        // deleted and no error is raised.
        return "DELETE FROM `t_bookmark` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookMarkInfo value) {
        stmt.bindLong(1, value.id);
      }
    };
  }

  @Override
  public void createOrUpdateBookmark(final BookMarkInfo bookMarkInfo) {
    // Guards against being called from inside a suspending transaction before a blocking one is
    // opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An exception skips setTransactionSuccessful, so endTransaction rolls the upsert back.
      __insertionAdapterOfBookMarkInfo.insert(bookMarkInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBookmark(final BookMarkInfo bookMarkInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows returned by handle is not used, so deleting a missing bookmark
      // is silent.
      __deletionAdapterOfBookMarkInfo.handle(bookMarkInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBookmarks(final List<BookMarkInfo> bookMarkInfos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every bookmark in the list is deleted in one transaction; one failure rolls back all of
      // them.
      __deletionAdapterOfBookMarkInfo.handleMultiple(bookMarkInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<BookMarkInfo> queryBookmarksByBookId(final String dbId) {
    final String _sql = "SELECT * FROM t_bookmark WHERE dbId= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null dbId binds NULL, and dbId = NULL never matches, so the result is an empty list.
    if (dbId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dbId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are found by name once; a missing column throws rather than mapping the
      // wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfSrcId = CursorUtil.getColumnIndexOrThrow(_cursor, "srcId");
      final int _cursorIndexOfReadoffset = CursorUtil.getColumnIndexOrThrow(_cursor, "readoffset");
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterId");
      final int _cursorIndexOfChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterName");
      final int _cursorIndexOfChapterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterUrl");
      final int _cursorIndexOfBookName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookName");
      final int _cursorIndexOfPId = CursorUtil.getColumnIndexOrThrow(_cursor, "p_id");
      final int _cursorIndexOfFirstLine = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLine");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "readTime");
      // The list is presized from the row count, so it is never null and holds one item per row.
      final List<BookMarkInfo> _result = new ArrayList<BookMarkInfo>(_cursor.getCount());
      // moveToNext starts before the first row, so every row is visited and an empty cursor leaves
      // the list empty.
      while(_cursor.moveToNext()) {
        final BookMarkInfo _item;
        _item = new BookMarkInfo();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.dbId = _cursor.getString(_cursorIndexOfDbId);
        _item.srcId = _cursor.getString(_cursorIndexOfSrcId);
        _item.readoffset = _cursor.getInt(_cursorIndexOfReadoffset);
        _item.chapterId = _cursor.getString(_cursorIndexOfChapterId);
        _item.chapterName = _cursor.getString(_cursorIndexOfChapterName);
        _item.chapterUrl = _cursor.getString(_cursorIndexOfChapterUrl);
        _item.bookName = _cursor.getString(_cursorIndexOfBookName);
        _item.p_id = _cursor.getString(_cursorIndexOfPId);
        _item.firstLine = _cursor.getString(_cursorIndexOfFirstLine);
        _item.readTime = _cursor.getLong(_cursorIndexOfReadTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Frees the cursor and the pooled query on both return and exception.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BookMarkInfo> queryBookmarksByBookIdAndChapterId(final String dbId,
      final String chapterID) {
    // Both conditions must hold, and a bookmark whose chapterId is NULL can never be found by this
    // query.
    final String _sql = "SELECT * FROM t_bookmark WHERE dbId= ? AND chapterId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (dbId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dbId);
    }
    // The second placeholder takes chapterID; the order of binding matches the order of ? marks in
    // the SQL.
    _argIndex = 2;
    if (chapterID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chapterID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfSrcId = CursorUtil.getColumnIndexOrThrow(_cursor, "srcId");
      final int _cursorIndexOfReadoffset = CursorUtil.getColumnIndexOrThrow(_cursor, "readoffset");
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterId");
      final int _cursorIndexOfChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterName");
      final int _cursorIndexOfChapterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterUrl");
      final int _cursorIndexOfBookName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookName");
      final int _cursorIndexOfPId = CursorUtil.getColumnIndexOrThrow(_cursor, "p_id");
      final int _cursorIndexOfFirstLine = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLine");
      final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "readTime");
      final List<BookMarkInfo> _result = new ArrayList<BookMarkInfo>(_cursor.getCount());
      // Mapping here repeats the one in queryBookmarksByBookId and must be kept in step with it
      // when columns change.
      while(_cursor.moveToNext()) {
        final BookMarkInfo _item;
        _item = new BookMarkInfo();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.dbId = _cursor.getString(_cursorIndexOfDbId);
        _item.srcId = _cursor.getString(_cursorIndexOfSrcId);
        _item.readoffset = _cursor.getInt(_cursorIndexOfReadoffset);
        _item.chapterId = _cursor.getString(_cursorIndexOfChapterId);
        _item.chapterName = _cursor.getString(_cursorIndexOfChapterName);
        _item.chapterUrl = _cursor.getString(_cursorIndexOfChapterUrl);
        _item.bookName = _cursor.getString(_cursorIndexOfBookName);
        _item.p_id = _cursor.getString(_cursorIndexOfPId);
        _item.firstLine = _cursor.getString(_cursorIndexOfFirstLine);
        _item.readTime = _cursor.getLong(_cursorIndexOfReadTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing and releasing happen even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
