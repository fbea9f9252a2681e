/*
 * Reads and writes cached book rows in the t_cachebook table through Room. Every write goes
 * through one insertion adapter built in the constructor, whose INSERT OR REPLACE statement binds
 * twenty BookData fields in the column order of its SQL. Single and batch writes each wrap that
 * adapter in a transaction. The two lookups select at most one row, by srcId or by dbId, and copy
 * each column back into a new BookData, or return null when nothing matches. Booleans are kept as
 * 0/1 integers, and the chapter list is turned into a string and back by the one shared
 * ChapterConverters instance.
 */
package com.milevia.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.milevia.db.BookData;
import com.milevia.db.ChapterConverters;

import java.util.List;

public final class BookDataDao_Impl implements BookDataDao {
  /**
   * Database that every statement, cursor and transaction in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * One converter is shared by the insert binding and both readers, so a string written by
   * chapterListToString must be one that stringToChapterList can read back.
   */
  private final ChapterConverters __chapterConverters = new ChapterConverters();

  /**
   * Built once in the constructor and reused by both write methods, so the INSERT text and its
   * bind logic live in one place.
   */
  private final EntityInsertionAdapter<BookData> __insertionAdapterOfBookData;

  public BookDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookData = new EntityInsertionAdapter<BookData>(__db) {
      @Override
      public String createQuery() {
        // The twenty placeholders follow the column list, and bind() fills them by the same
        // 1-based positions, so adding or moving a column means changing this list, the bind
        // indexes and both readers together. OR REPLACE means a row that clashes with an existing
        // key or unique value replaces it instead of failing.
        return "INSERT OR REPLACE INTO `t_cachebook` (`srcId`,`title`,`cover`,`brief`,`downloadUrl`,`finished`,`author`,`src_type`,`words`,`chaptercount`,`dirId`,`lastUpdateTime`,`cateName`,`lastSyncTime`,`dbId`,`hasDir`,`newChapterCount`,`dirUrl`,`infoUrl`,`lastestChapters`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookData value) {
        // Nullable string fields bind an explicit NULL, because a null cannot be passed to
        // bindString; primitive fields further down are bound directly.
        if (value.srcId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.srcId);
        }
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.cover == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.cover);
        }
        if (value.brief == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.brief);
        }
        if (value.downloadUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.downloadUrl);
        }
        final int _tmp;
        // Booleans are stored as integers: true becomes 1 and false becomes 0, matching the
        // nonzero test used when reading.
        _tmp = value.finished ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.author == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.author);
        }
        // src_type, words and chaptercount are ints widened to long for binding; the two time
        // fields are bound as longs as they stand.
        stmt.bindLong(8, value.src_type);
        stmt.bindLong(9, value.words);
        stmt.bindLong(10, value.chaptercount);
        if (value.dirId == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.dirId);
        }
        stmt.bindLong(12, value.lastUpdateTime);
        if (value.cateName == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.cateName);
        }
        stmt.bindLong(14, value.lastSyncTime);
        if (value.dbId == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.dbId);
        }
        final int _tmp_1;
        _tmp_1 = value.hasDir ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        stmt.bindLong(17, value.newChapterCount);
        if (value.dirUrl == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.dirUrl);
        }
        if (value.infoUrl == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.infoUrl);
        }
        // The chapter list is stored as a single string column; if the converter returns null the
        // column is written as SQL NULL.
        final String _tmp_2 = __chapterConverters.chapterListToString(value.lastestChapters);
        if (_tmp_2 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_2);
        }
      }
    };
  }

  @Override
  public void createOrUpdateBookData(final BookData bookData) {
    // Guards against being called from inside a suspending transaction before a blocking
    // transaction is opened.
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBookData.insert(bookData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public BookData getBook(final String id) {
    // LIMIT 1 with no ORDER BY: if several rows share a srcId, one of them is returned and which
    // one is not fixed.
    final String _sql = "SELECT * FROM t_cachebook WHERE srcId= ? LIMIT 1";
    // The query object comes from a shared pool sized for one argument and must be released, which
    // the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and since srcId = NULL is never true in SQL, a null id always yields a
    // null result.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read; a missing column
      // throws instead of reading the wrong field.
      final int _cursorIndexOfSrcId = CursorUtil.getColumnIndexOrThrow(_cursor, "srcId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfSrcType = CursorUtil.getColumnIndexOrThrow(_cursor, "src_type");
      final int _cursorIndexOfWords = CursorUtil.getColumnIndexOrThrow(_cursor, "words");
      final int _cursorIndexOfChaptercount = CursorUtil.getColumnIndexOrThrow(_cursor, "chaptercount");
      final int _cursorIndexOfDirId = CursorUtil.getColumnIndexOrThrow(_cursor, "dirId");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final int _cursorIndexOfCateName = CursorUtil.getColumnIndexOrThrow(_cursor, "cateName");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime");
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfHasDir = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDir");
      final int _cursorIndexOfNewChapterCount = CursorUtil.getColumnIndexOrThrow(_cursor, "newChapterCount");
      final int _cursorIndexOfDirUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "dirUrl");
      final int _cursorIndexOfInfoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "infoUrl");
      final int _cursorIndexOfLastestChapters = CursorUtil.getColumnIndexOrThrow(_cursor, "lastestChapters");
      final BookData _result;
      // moveToFirst is false on an empty cursor, so no match gives null rather than an empty
      // BookData.
      if(_cursor.moveToFirst()) {
        _result = new BookData();
        _result.srcId = _cursor.getString(_cursorIndexOfSrcId);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.cover = _cursor.getString(_cursorIndexOfCover);
        _result.brief = _cursor.getString(_cursorIndexOfBrief);
        _result.downloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFinished);
        // Any nonzero stored value reads as true, so 1 and 2 both give finished = true.
        _result.finished = _tmp != 0;
        _result.author = _cursor.getString(_cursorIndexOfAuthor);
        _result.src_type = _cursor.getInt(_cursorIndexOfSrcType);
        _result.words = _cursor.getInt(_cursorIndexOfWords);
        _result.chaptercount = _cursor.getInt(_cursorIndexOfChaptercount);
        _result.dirId = _cursor.getString(_cursorIndexOfDirId);
        _result.lastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        _result.cateName = _cursor.getString(_cursorIndexOfCateName);
        _result.lastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
        _result.dbId = _cursor.getString(_cursorIndexOfDbId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasDir);
        _result.hasDir = _tmp_1 != 0;
        _result.newChapterCount = _cursor.getInt(_cursorIndexOfNewChapterCount);
        _result.dirUrl = _cursor.getString(_cursorIndexOfDirUrl);
        _result.infoUrl = _cursor.getString(_cursorIndexOfInfoUrl);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfLastestChapters);
        // Reverses the string conversion done in bind(), rebuilding the chapter list from the
        // stored column.
        _result.lastestChapters = __chapterConverters.stringToChapterList(_tmp_2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on both return and exception, so the cursor is closed and the pooled statement goes
      // back to the pool either way.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BookData getBookByDBId(final String id) {
    // Same lookup as getBook but keyed on dbId; the row-to-BookData mapping below is a copy of
    // getBook's and must be changed in step with it.
    final String _sql = "SELECT * FROM t_cachebook WHERE dbId= ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id matches no row and gives null, as dbId = NULL is never true.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSrcId = CursorUtil.getColumnIndexOrThrow(_cursor, "srcId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfSrcType = CursorUtil.getColumnIndexOrThrow(_cursor, "src_type");
      final int _cursorIndexOfWords = CursorUtil.getColumnIndexOrThrow(_cursor, "words");
      final int _cursorIndexOfChaptercount = CursorUtil.getColumnIndexOrThrow(_cursor, "chaptercount");
      final int _cursorIndexOfDirId = CursorUtil.getColumnIndexOrThrow(_cursor, "dirId");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final int _cursorIndexOfCateName = CursorUtil.getColumnIndexOrThrow(_cursor, "cateName");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime");
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfHasDir = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDir");
      final int _cursorIndexOfNewChapterCount = CursorUtil.getColumnIndexOrThrow(_cursor, "newChapterCount");
      final int _cursorIndexOfDirUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "dirUrl");
      final int _cursorIndexOfInfoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "infoUrl");
      final int _cursorIndexOfLastestChapters = CursorUtil.getColumnIndexOrThrow(_cursor, "lastestChapters");
      final BookData _result;
      // No matching row gives null.
      if(_cursor.moveToFirst()) {
        _result = new BookData();
        _result.srcId = _cursor.getString(_cursorIndexOfSrcId);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.cover = _cursor.getString(_cursorIndexOfCover);
        _result.brief = _cursor.getString(_cursorIndexOfBrief);
        _result.downloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFinished);
        _result.finished = _tmp != 0;
        _result.author = _cursor.getString(_cursorIndexOfAuthor);
        _result.src_type = _cursor.getInt(_cursorIndexOfSrcType);
        _result.words = _cursor.getInt(_cursorIndexOfWords);
        _result.chaptercount = _cursor.getInt(_cursorIndexOfChaptercount);
        _result.dirId = _cursor.getString(_cursorIndexOfDirId);
        _result.lastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        _result.cateName = _cursor.getString(_cursorIndexOfCateName);
        _result.lastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
        _result.dbId = _cursor.getString(_cursorIndexOfDbId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasDir);
        _result.hasDir = _tmp_1 != 0;
        _result.newChapterCount = _cursor.getInt(_cursorIndexOfNewChapterCount);
        _result.dirUrl = _cursor.getString(_cursorIndexOfDirUrl);
        _result.infoUrl = _cursor.getString(_cursorIndexOfInfoUrl);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfLastestChapters);
        _result.lastestChapters = __chapterConverters.stringToChapterList(_tmp_2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and pooled statement are freed whether mapping succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The whole list is written in one transaction: if the third of three books fails, the first two
   * are rolled back too, and an empty list writes nothing.
   */
  @Override
  public void insertOrUpdateInBatch(final List<BookData> books) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBookData.insert(books);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
