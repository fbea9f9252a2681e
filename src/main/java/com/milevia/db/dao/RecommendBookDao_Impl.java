/*
 * Writes and reads recommended-book rows in t_recommendbook through Room. The constructor builds
 * one insert-or-replace adapter that binds all thirteen columns and serves both the single and the
 * batch save, each wrapped in its own transaction. The two queries share identical code apart from
 * the style constant in their SQL. Each binds the id and maps every cursor row field by field into
 * a new RecommendBook, turning the stored finished integer back into a boolean. Each then closes
 * the cursor and releases the pooled statement in a finally block.
 */
package com.milevia.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.milevia.db.RecommendBook;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecommendBookDao_Impl implements RecommendBookDao {
  private final RoomDatabase __db;

  // Built once; its compiled statement is shared by single and batch inserts.
  private final EntityInsertionAdapter<RecommendBook> __insertionAdapterOfRecommendBook;

  public RecommendBookDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecommendBook = new EntityInsertionAdapter<RecommendBook>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `t_recommendbook` (`srcId`,`rId`,`name`,`author`,`cover`,`brief`,`updateDate`,`finished`,`words`,`cateName`,`lastedChapterName`,`style`,`lastedChapterUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecommendBook value) {
        // Indices 1 to 13 follow the column order in the INSERT text. Nullable strings are bound
        // as NULL explicitly, since bindString does not take null.
        if (value.srcId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.srcId);
        }
        if (value.rId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.rId);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.author == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.author);
        }
        if (value.cover == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.cover);
        }
        if (value.brief == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.brief);
        }
        stmt.bindLong(7, value.updateDate);
        // SQLite has no boolean type, so finished is stored as 1 for true and 0 for false. The
        // read methods turn any nonzero value back into true.
        final int _tmp;
        _tmp = value.finished ? 1 : 0;
        stmt.bindLong(8, _tmp);
        // words, style and updateDate are primitives and are bound with no null check.
        stmt.bindLong(9, value.words);
        if (value.cateName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.cateName);
        }
        if (value.lastedChapterName == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.lastedChapterName);
        }
        stmt.bindLong(12, value.style);
        if (value.lastedChapterUrl == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.lastedChapterUrl);
        }
      }
    };
  }

  @Override
  public void createOrUpdateRecommendBookData(RecommendBook recommendBook) {
    __db.assertNotSuspendingTransaction();
    // The finally guarantees endTransaction runs. It commits only when setTransactionSuccessful
    // was reached, so a failing insert is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecommendBook.insert(recommendBook);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdateRecommendBooksBatch(List<RecommendBook> appModels) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The list overload runs the same statement once per element inside this single transaction,
      // so a batch of 50 books commits all 50 or none. If two elements clash on a key, the later
      // one replaces the earlier.
      __insertionAdapterOfRecommendBook.insert(appModels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RecommendBook> queryRecommendBooksByDBIdWithCover(String dbId) {
    final String _sql = "SELECT * FROM t_recommendbook WHERE rId= ? and style=0 LIMIT 20";
    // Borrows a pooled statement with one argument slot; the release in the finally returns it to
    // the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL. Because rId = NULL is never true in SQL, the query then returns
    // an empty list.
    if (dbId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dbId);
    }
    __db.assertNotSuspendingTransaction();
    // Runs synchronously on the calling thread with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved once by column name, so the mapping does not depend on the table's
      // physical column order. A missing column throws.
      final int _cursorIndexOfSrcId = CursorUtil.getColumnIndexOrThrow(_cursor, "srcId");
      final int _cursorIndexOfRId = CursorUtil.getColumnIndexOrThrow(_cursor, "rId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
      final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfWords = CursorUtil.getColumnIndexOrThrow(_cursor, "words");
      final int _cursorIndexOfCateName = CursorUtil.getColumnIndexOrThrow(_cursor, "cateName");
      final int _cursorIndexOfLastedChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastedChapterName");
      final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
      final int _cursorIndexOfLastedChapterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "lastedChapterUrl");
      // Holds at most 20 rows because of the LIMIT.
      final List<RecommendBook> _result = new ArrayList<RecommendBook>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecommendBook _item;
        _item = new RecommendBook();
        _item.srcId = _cursor.getString(_cursorIndexOfSrcId);
        _item.rId = _cursor.getString(_cursorIndexOfRId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.author = _cursor.getString(_cursorIndexOfAuthor);
        _item.cover = _cursor.getString(_cursorIndexOfCover);
        _item.brief = _cursor.getString(_cursorIndexOfBrief);
        _item.updateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
        final int _tmp;
        // For example, a stored 1 reads as true and a stored 0 as false.
        _tmp = _cursor.getInt(_cursorIndexOfFinished);
        _item.finished = _tmp != 0;
        _item.words = _cursor.getInt(_cursorIndexOfWords);
        _item.cateName = _cursor.getString(_cursorIndexOfCateName);
        _item.lastedChapterName = _cursor.getString(_cursorIndexOfLastedChapterName);
        _item.style = _cursor.getInt(_cursorIndexOfStyle);
        _item.lastedChapterUrl = _cursor.getString(_cursorIndexOfLastedChapterUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first because release hands the statement back to the pool for reuse.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RecommendBook> queryRecommendBooksByDBIdWithTextTag(String dbId) {
    // Identical to the cover query except it matches style=1, so a row with style 0 never appears
    // here and a row with style 1 never appears there.
    final String _sql = "SELECT * FROM t_recommendbook WHERE rId= ? and style=1 LIMIT 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id yields no rows, for the same reason as in the cover query.
    if (dbId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dbId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSrcId = CursorUtil.getColumnIndexOrThrow(_cursor, "srcId");
      final int _cursorIndexOfRId = CursorUtil.getColumnIndexOrThrow(_cursor, "rId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
      final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfWords = CursorUtil.getColumnIndexOrThrow(_cursor, "words");
      final int _cursorIndexOfCateName = CursorUtil.getColumnIndexOrThrow(_cursor, "cateName");
      final int _cursorIndexOfLastedChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastedChapterName");
      final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
      final int _cursorIndexOfLastedChapterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "lastedChapterUrl");
      // Holds at most 20 rows; without an ORDER BY, which 20 is not fixed.
      final List<RecommendBook> _result = new ArrayList<RecommendBook>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecommendBook _item;
        _item = new RecommendBook();
        _item.srcId = _cursor.getString(_cursorIndexOfSrcId);
        _item.rId = _cursor.getString(_cursorIndexOfRId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.author = _cursor.getString(_cursorIndexOfAuthor);
        _item.cover = _cursor.getString(_cursorIndexOfCover);
        _item.brief = _cursor.getString(_cursorIndexOfBrief);
        _item.updateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFinished);
        // Any nonzero stored value maps to true, for example 1 gives true and 0 gives false.
        _item.finished = _tmp != 0;
        _item.words = _cursor.getInt(_cursorIndexOfWords);
        _item.cateName = _cursor.getString(_cursorIndexOfCateName);
        _item.lastedChapterName = _cursor.getString(_cursorIndexOfLastedChapterName);
        _item.style = _cursor.getInt(_cursorIndexOfStyle);
        _item.lastedChapterUrl = _cursor.getString(_cursorIndexOfLastedChapterUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so neither the cursor nor the pooled statement is left
      // open.
      _cursor.close();
      _statement.release();
    }
  }
}
