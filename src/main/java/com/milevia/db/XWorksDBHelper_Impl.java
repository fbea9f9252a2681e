/*
 * Opens, checks and creates an SQLite database of eight tables through Room, and hands out one
 * shared data-access object per table group. createOpenHelper wires a RoomOpenHelper delegate
 * whose callbacks do four jobs: create the tables on a new file, drop them on destructive
 * migration, compare the live schema with the expected one, and store the open database before
 * listeners run. createInvalidationTracker names the same eight tables so that writes through this
 * instance can notify observers. clearAllTables empties every table in one transaction and then
 * compacts the file, and each accessor builds its DAO lazily around this database instance.
 */
package com.milevia.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.milevia.db.dao.AppDBUserDao;
import com.milevia.db.dao.AppDBUserDao_Impl;
import com.milevia.db.dao.BookDataDao;
import com.milevia.db.dao.BookDataDao_Impl;
import com.milevia.db.dao.BookMarkInfoDao;
import com.milevia.db.dao.BookMarkInfoDao_Impl;
import com.milevia.db.dao.DownloadBookDao;
import com.milevia.db.dao.DownloadBookDao_Impl;
import com.milevia.db.dao.FavBookDao;
import com.milevia.db.dao.FavBookDao_Impl;
import com.milevia.db.dao.NovelReadRecordDao;
import com.milevia.db.dao.NovelReadRecordDao_Impl;
import com.milevia.db.dao.PushDetailDataDao;
import com.milevia.db.dao.PushDetailDataDao_Impl;
import com.milevia.db.dao.RecommendBookDao;
import com.milevia.db.dao.RecommendBookDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database used through the XWorksDBHelper type. Each DAO field below is written at most
 * once, under the instance lock, and after that is read without the lock.
 */
@SuppressWarnings("unchecked")
public final class XWorksDBHelper_Impl extends XWorksDBHelper {
  /**
   * Starts null and is filled on the first call to bookDataDao. It is volatile so that a thread
   * reading it outside the synchronized block sees the fully constructed object.
   */
  private volatile BookDataDao _bookDataDao;

  /**
   * Lazily filled by bookmarkInfoDao under the same once-only rule.
   */
  private volatile BookMarkInfoDao _bookMarkInfoDao;

  /**
   * Lazily filled by downloadBookDao under the same once-only rule.
   */
  private volatile DownloadBookDao _downloadBookDao;

  /**
   * Lazily filled by favBookDao under the same once-only rule.
   */
  private volatile FavBookDao _favBookDao;

  /**
   * Lazily filled by pushDetailDao under the same once-only rule.
   */
  private volatile PushDetailDataDao _pushDetailDataDao;

  /**
   * Lazily filled by readRecordDao under the same once-only rule.
   */
  private volatile NovelReadRecordDao _novelReadRecordDao;

  /**
   * Lazily filled by recommendBookDao under the same once-only rule.
   */
  private volatile RecommendBookDao _recommendBookDao;

  /**
   * Lazily filled by userDao under the same once-only rule.
   */
  private volatile AppDBUserDao _appDBUserDao;

  /**
   * Builds the open helper Room uses for every connection. The callback below decides on each open
   * whether to create, migrate, validate or drop the schema.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version. RoomOpenHelper compares it with the file's version to choose
    // between creating, migrating or, where the configuration allows, dropping and recreating. The
    // two strings passed after the delegate are the identity hash and a legacy hash; a hash stored
    // in the file that matches neither makes opening fail.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      // Runs on a fresh database file, and again after dropAllTables during a destructive
      // migration. Every statement uses IF NOT EXISTS, so a table that already exists is left
      // alone rather than raising an error.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The columns and NOT NULL flags here must stay in line with the t_user block in
        // onValidateSchema. Changing one without the other makes every open fail validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_user` (`userID` TEXT NOT NULL, `name` TEXT, `avatar` TEXT, `email` TEXT, `loginToken` TEXT, `loginMode` INTEGER NOT NULL, `rateFlag` INTEGER NOT NULL, `diamonds` INTEGER NOT NULL, `vipExpired` INTEGER NOT NULL, `lastSyncTime` INTEGER NOT NULL, `removeAd` INTEGER NOT NULL, `vip` INTEGER NOT NULL, `deviceToken` TEXT, `fcmToken` TEXT, PRIMARY KEY(`userID`))");
        // Keyed by dbId alone, so a second row with the same dbId conflicts with the first instead
        // of adding a duplicate.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_downloadbook` (`dbId` TEXT NOT NULL, `srcId` TEXT NOT NULL, PRIMARY KEY(`dbId`))");
        // AUTOINCREMENT makes SQLite hand out ever-increasing ids without reusing deleted ones. In
        // the validation map this column appears as INTEGER, not null, key position 1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_bookmark` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dbId` TEXT, `srcId` TEXT, `readoffset` INTEGER NOT NULL, `chapterId` TEXT, `chapterName` TEXT, `chapterUrl` TEXT, `bookName` TEXT NOT NULL, `p_id` TEXT, `firstLine` TEXT, `readTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_cachebook` (`srcId` TEXT NOT NULL, `title` TEXT, `cover` TEXT, `brief` TEXT, `downloadUrl` TEXT, `finished` INTEGER NOT NULL, `author` TEXT, `src_type` INTEGER NOT NULL, `words` INTEGER NOT NULL, `chaptercount` INTEGER NOT NULL, `dirId` TEXT, `lastUpdateTime` INTEGER NOT NULL, `cateName` TEXT, `lastSyncTime` INTEGER NOT NULL, `dbId` TEXT, `hasDir` INTEGER NOT NULL, `newChapterCount` INTEGER NOT NULL, `dirUrl` TEXT, `infoUrl` TEXT, `lastestChapters` TEXT, PRIMARY KEY(`srcId`))");
        // The composite key (dbId, uid) lets the same dbId appear once per uid. Validation mirrors
        // this order with dbId at key position 1 and uid at 2; swapping them in either place
        // breaks the match.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_bookhistory` (`dbId` TEXT NOT NULL, `uid` TEXT NOT NULL, `srcId` TEXT NOT NULL, `readPercent` INTEGER NOT NULL, `bookName` TEXT, `author` TEXT, `cover` TEXT, `brief` TEXT, `readOffset` INTEGER NOT NULL, `readTime` INTEGER NOT NULL, `readChapterId` TEXT, `readChapterUrl` TEXT, `readChapterName` TEXT, `cateName` TEXT, PRIMARY KEY(`dbId`, `uid`))");
        // Same composite key layout as t_bookhistory, so each row is unique per (dbId, uid) pair.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_shelfs` (`dbId` TEXT NOT NULL, `uid` TEXT NOT NULL, `srcId` TEXT NOT NULL, `bookName` TEXT, `author` TEXT, `cover` TEXT, `brief` TEXT, `readOffset` INTEGER NOT NULL, `readTime` INTEGER NOT NULL, `readChapterId` TEXT, `readChapterName` TEXT, `readChapterUrl` TEXT, `latestChapterId` TEXT, `readFlag` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`dbId`, `uid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_pushdata` (`pushid` TEXT NOT NULL, `posId` INTEGER NOT NULL, `adCover` TEXT, `adText` TEXT, `adOkText` TEXT, `showLimit` INTEGER NOT NULL, `clickLimit` INTEGER NOT NULL, `startDate` INTEGER NOT NULL, `endDate` INTEGER NOT NULL, `dataUri` TEXT, `showedCnt` INTEGER NOT NULL, `clickedCnt` INTEGER NOT NULL, PRIMARY KEY(`pushid`))");
        // Keyed by (srcId, rId) in that order, so a row is unique per pair and the same srcId may
        // appear under several rId values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_recommendbook` (`srcId` TEXT NOT NULL, `rId` TEXT NOT NULL, `name` TEXT, `author` TEXT, `cover` TEXT, `brief` TEXT, `updateDate` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `words` INTEGER NOT NULL, `cateName` TEXT, `lastedChapterName` TEXT, `style` INTEGER NOT NULL, `lastedChapterUrl` TEXT, PRIMARY KEY(`srcId`, `rId`))");
        // This bookkeeping table is not dropped by dropAllTables, not emptied by clearAllTables
        // and not watched by the invalidation tracker, so its row survives all three.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row, so running this again after a
        // destructive migration overwrites the hash instead of adding a second row. The value must
        // equal the identity hash given to RoomOpenHelper, or the next open reports a mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '91512805d6526d77f257f0a778239b41')");
      }

      // Used when a version change has no migration path and destructive migration is enabled,
      // before createAllTables rebuilds the schema. Every row in the eight tables is lost.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Tables are dropped in the order they are created. None declares foreign keys, so the
        // order carries no constraint.
        _db.execSQL("DROP TABLE IF EXISTS `t_user`");
        _db.execSQL("DROP TABLE IF EXISTS `t_downloadbook`");
        _db.execSQL("DROP TABLE IF EXISTS `t_bookmark`");
        _db.execSQL("DROP TABLE IF EXISTS `t_cachebook`");
        _db.execSQL("DROP TABLE IF EXISTS `t_bookhistory`");
        _db.execSQL("DROP TABLE IF EXISTS `t_shelfs`");
        _db.execSQL("DROP TABLE IF EXISTS `t_pushdata`");
        _db.execSQL("DROP TABLE IF EXISTS `t_recommendbook`");
        // mCallbacks is null when no callbacks were registered, hence the guard. The index loop
        // calls them in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once, after createAllTables, on a brand-new database, so registered callbacks can act
      // on the empty schema.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Same null guard and registration order as in dropAllTables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs each time a connection is opened, after any creation, migration and identity check
      // has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before internalInitInvalidationTracker and the user callbacks run,
        // because both may reach the database through this instance.
        mDatabase = _db;
        // Prepares the invalidation tracker on this connection, so later observers of the eight
        // tables can be told of changes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's full-text-search sync triggers so they cannot fire while a migration
        // alters tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty, so nothing extra runs once migrations finish.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table in turn and compares it with what
      // TableInfo.read finds in the file. The first mismatch returns an invalid result with an
      // Expected/Found message, which RoomOpenHelper turns into an error, so later tables are not
      // checked. Only when all eight match does control reach the valid result at the end.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 14 matches the number of t_user columns. Each Column lists: name, declared
        // type, not-null flag, position in the primary key (0 when outside it), default value
        // (none here) and origin.
        final HashMap<String, TableInfo.Column> _columnsT_user = new HashMap<String, TableInfo.Column>(14);
        // Position 1 because userID is the only key column: a not-null TEXT key, matching PRIMARY
        // KEY(`userID`) in createAllTables.
        _columnsT_user.put("userID", new TableInfo.Column("userID", "TEXT", true, 1, null, 1));
        _columnsT_user.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsT_user.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, 1));
        _columnsT_user.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, 1));
        _columnsT_user.put("loginToken", new TableInfo.Column("loginToken", "TEXT", false, 0, null, 1));
        _columnsT_user.put("loginMode", new TableInfo.Column("loginMode", "INTEGER", true, 0, null, 1));
        _columnsT_user.put("rateFlag", new TableInfo.Column("rateFlag", "INTEGER", true, 0, null, 1));
        _columnsT_user.put("diamonds", new TableInfo.Column("diamonds", "INTEGER", true, 0, null, 1));
        _columnsT_user.put("vipExpired", new TableInfo.Column("vipExpired", "INTEGER", true, 0, null, 1));
        _columnsT_user.put("lastSyncTime", new TableInfo.Column("lastSyncTime", "INTEGER", true, 0, null, 1));
        _columnsT_user.put("removeAd", new TableInfo.Column("removeAd", "INTEGER", true, 0, null, 1));
        _columnsT_user.put("vip", new TableInfo.Column("vip", "INTEGER", true, 0, null, 1));
        _columnsT_user.put("deviceToken", new TableInfo.Column("deviceToken", "TEXT", false, 0, null, 1));
        _columnsT_user.put("fcmToken", new TableInfo.Column("fcmToken", "TEXT", false, 0, null, 1));
        // No foreign keys or indices are declared, so both sets are empty. An index added to the
        // live table but not here would make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysT_user = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesT_user = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoT_user = new TableInfo("t_user", _columnsT_user, _foreignKeysT_user, _indicesT_user);
        // Reads the live columns, foreign keys and indices of t_user from this connection.
        final TableInfo _existingT_user = TableInfo.read(_db, "t_user");
        // equals compares columns by name, type affinity, null rule and key position, plus keys
        // and indices. An extra, missing or retyped column, or a changed key, therefore all count
        // as a mismatch.
        if (! _infoT_user.equals(_existingT_user)) {
          // The message names the table and its entity, then prints both TableInfo forms so the
          // differing field can be read off the error.
          return new RoomOpenHelper.ValidationResult(false, "t_user(com.milevia.db.AppDBUser).\n"
                  + " Expected:\n" + _infoT_user + "\n"
                  + " Found:\n" + _existingT_user);
        }
        // Two columns, both TEXT NOT NULL. dbId alone is the key; srcId is required but not part
        // of it.
        final HashMap<String, TableInfo.Column> _columnsT_downloadbook = new HashMap<String, TableInfo.Column>(2);
        _columnsT_downloadbook.put("dbId", new TableInfo.Column("dbId", "TEXT", true, 1, null, 1));
        _columnsT_downloadbook.put("srcId", new TableInfo.Column("srcId", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysT_downloadbook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesT_downloadbook = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoT_downloadbook = new TableInfo("t_downloadbook", _columnsT_downloadbook, _foreignKeysT_downloadbook, _indicesT_downloadbook);
        final TableInfo _existingT_downloadbook = TableInfo.read(_db, "t_downloadbook");
        if (! _infoT_downloadbook.equals(_existingT_downloadbook)) {
          return new RoomOpenHelper.ValidationResult(false, "t_downloadbook(com.milevia.db.DownloadBook).\n"
                  + " Expected:\n" + _infoT_downloadbook + "\n"
                  + " Found:\n" + _existingT_downloadbook);
        }
        // The 11 entries follow t_bookmark's CREATE statement. bookName, readoffset and readTime
        // are not-null, while dbId and srcId may be null here.
        final HashMap<String, TableInfo.Column> _columnsT_bookmark = new HashMap<String, TableInfo.Column>(11);
        _columnsT_bookmark.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsT_bookmark.put("dbId", new TableInfo.Column("dbId", "TEXT", false, 0, null, 1));
        _columnsT_bookmark.put("srcId", new TableInfo.Column("srcId", "TEXT", false, 0, null, 1));
        _columnsT_bookmark.put("readoffset", new TableInfo.Column("readoffset", "INTEGER", true, 0, null, 1));
        _columnsT_bookmark.put("chapterId", new TableInfo.Column("chapterId", "TEXT", false, 0, null, 1));
        _columnsT_bookmark.put("chapterName", new TableInfo.Column("chapterName", "TEXT", false, 0, null, 1));
        _columnsT_bookmark.put("chapterUrl", new TableInfo.Column("chapterUrl", "TEXT", false, 0, null, 1));
        _columnsT_bookmark.put("bookName", new TableInfo.Column("bookName", "TEXT", true, 0, null, 1));
        _columnsT_bookmark.put("p_id", new TableInfo.Column("p_id", "TEXT", false, 0, null, 1));
        _columnsT_bookmark.put("firstLine", new TableInfo.Column("firstLine", "TEXT", false, 0, null, 1));
        _columnsT_bookmark.put("readTime", new TableInfo.Column("readTime", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysT_bookmark = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesT_bookmark = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoT_bookmark = new TableInfo("t_bookmark", _columnsT_bookmark, _foreignKeysT_bookmark, _indicesT_bookmark);
        final TableInfo _existingT_bookmark = TableInfo.read(_db, "t_bookmark");
        if (! _infoT_bookmark.equals(_existingT_bookmark)) {
          return new RoomOpenHelper.ValidationResult(false, "t_bookmark(com.milevia.db.BookMarkInfo).\n"
                  + " Expected:\n" + _infoT_bookmark + "\n"
                  + " Found:\n" + _existingT_bookmark);
        }
        // The largest map, with 20 columns. srcId is the key, while dbId is a nullable non-key
        // column here, unlike in t_downloadbook.
        final HashMap<String, TableInfo.Column> _columnsT_cachebook = new HashMap<String, TableInfo.Column>(20);
        _columnsT_cachebook.put("srcId", new TableInfo.Column("srcId", "TEXT", true, 1, null, 1));
        _columnsT_cachebook.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsT_cachebook.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, 1));
        _columnsT_cachebook.put("brief", new TableInfo.Column("brief", "TEXT", false, 0, null, 1));
        _columnsT_cachebook.put("downloadUrl", new TableInfo.Column("downloadUrl", "TEXT", false, 0, null, 1));
        _columnsT_cachebook.put("finished", new TableInfo.Column("finished", "INTEGER", true, 0, null, 1));
        _columnsT_cachebook.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, 1));
        _columnsT_cachebook.put("src_type", new TableInfo.Column("src_type", "INTEGER", true, 0, null, 1));
        _columnsT_cachebook.put("words", new TableInfo.Column("words", "INTEGER", true, 0, null, 1));
        _columnsT_cachebook.put("chaptercount", new TableInfo.Column("chaptercount", "INTEGER", true, 0, null, 1));
        _columnsT_cachebook.put("dirId", new TableInfo.Column("dirId", "TEXT", false, 0, null, 1));
        _columnsT_cachebook.put("lastUpdateTime", new TableInfo.Column("lastUpdateTime", "INTEGER", true, 0, null, 1));
        _columnsT_cachebook.put("cateName", new TableInfo.Column("cateName", "TEXT", false, 0, null, 1));
        _columnsT_cachebook.put("lastSyncTime", new TableInfo.Column("lastSyncTime", "INTEGER", true, 0, null, 1));
        _columnsT_cachebook.put("dbId", new TableInfo.Column("dbId", "TEXT", false, 0, null, 1));
        _columnsT_cachebook.put("hasDir", new TableInfo.Column("hasDir", "INTEGER", true, 0, null, 1));
        _columnsT_cachebook.put("newChapterCount", new TableInfo.Column("newChapterCount", "INTEGER", true, 0, null, 1));
        _columnsT_cachebook.put("dirUrl", new TableInfo.Column("dirUrl", "TEXT", false, 0, null, 1));
        _columnsT_cachebook.put("infoUrl", new TableInfo.Column("infoUrl", "TEXT", false, 0, null, 1));
        _columnsT_cachebook.put("lastestChapters", new TableInfo.Column("lastestChapters", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysT_cachebook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesT_cachebook = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoT_cachebook = new TableInfo("t_cachebook", _columnsT_cachebook, _foreignKeysT_cachebook, _indicesT_cachebook);
        final TableInfo _existingT_cachebook = TableInfo.read(_db, "t_cachebook");
        if (! _infoT_cachebook.equals(_existingT_cachebook)) {
          return new RoomOpenHelper.ValidationResult(false, "t_cachebook(com.milevia.db.BookData).\n"
                  + " Expected:\n" + _infoT_cachebook + "\n"
                  + " Found:\n" + _existingT_cachebook);
        }
        // Composite key: dbId gets position 1 and uid position 2, in the same order as PRIMARY
        // KEY(`dbId`, `uid`). srcId is required but outside the key.
        final HashMap<String, TableInfo.Column> _columnsT_bookhistory = new HashMap<String, TableInfo.Column>(14);
        _columnsT_bookhistory.put("dbId", new TableInfo.Column("dbId", "TEXT", true, 1, null, 1));
        _columnsT_bookhistory.put("uid", new TableInfo.Column("uid", "TEXT", true, 2, null, 1));
        _columnsT_bookhistory.put("srcId", new TableInfo.Column("srcId", "TEXT", true, 0, null, 1));
        _columnsT_bookhistory.put("readPercent", new TableInfo.Column("readPercent", "INTEGER", true, 0, null, 1));
        _columnsT_bookhistory.put("bookName", new TableInfo.Column("bookName", "TEXT", false, 0, null, 1));
        _columnsT_bookhistory.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, 1));
        _columnsT_bookhistory.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, 1));
        _columnsT_bookhistory.put("brief", new TableInfo.Column("brief", "TEXT", false, 0, null, 1));
        _columnsT_bookhistory.put("readOffset", new TableInfo.Column("readOffset", "INTEGER", true, 0, null, 1));
        _columnsT_bookhistory.put("readTime", new TableInfo.Column("readTime", "INTEGER", true, 0, null, 1));
        _columnsT_bookhistory.put("readChapterId", new TableInfo.Column("readChapterId", "TEXT", false, 0, null, 1));
        _columnsT_bookhistory.put("readChapterUrl", new TableInfo.Column("readChapterUrl", "TEXT", false, 0, null, 1));
        _columnsT_bookhistory.put("readChapterName", new TableInfo.Column("readChapterName", "TEXT", false, 0, null, 1));
        _columnsT_bookhistory.put("cateName", new TableInfo.Column("cateName", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysT_bookhistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesT_bookhistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoT_bookhistory = new TableInfo("t_bookhistory", _columnsT_bookhistory, _foreignKeysT_bookhistory, _indicesT_bookhistory);
        final TableInfo _existingT_bookhistory = TableInfo.read(_db, "t_bookhistory");
        if (! _infoT_bookhistory.equals(_existingT_bookhistory)) {
          return new RoomOpenHelper.ValidationResult(false, "t_bookhistory(com.milevia.db.NovelReadRecord).\n"
                  + " Expected:\n" + _infoT_bookhistory + "\n"
                  + " Found:\n" + _existingT_bookhistory);
        }
        // Sixteen columns, with the same (dbId, uid) key positions as t_bookhistory.
        final HashMap<String, TableInfo.Column> _columnsT_shelfs = new HashMap<String, TableInfo.Column>(16);
        _columnsT_shelfs.put("dbId", new TableInfo.Column("dbId", "TEXT", true, 1, null, 1));
        _columnsT_shelfs.put("uid", new TableInfo.Column("uid", "TEXT", true, 2, null, 1));
        _columnsT_shelfs.put("srcId", new TableInfo.Column("srcId", "TEXT", true, 0, null, 1));
        _columnsT_shelfs.put("bookName", new TableInfo.Column("bookName", "TEXT", false, 0, null, 1));
        _columnsT_shelfs.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, 1));
        _columnsT_shelfs.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, 1));
        _columnsT_shelfs.put("brief", new TableInfo.Column("brief", "TEXT", false, 0, null, 1));
        _columnsT_shelfs.put("readOffset", new TableInfo.Column("readOffset", "INTEGER", true, 0, null, 1));
        _columnsT_shelfs.put("readTime", new TableInfo.Column("readTime", "INTEGER", true, 0, null, 1));
        _columnsT_shelfs.put("readChapterId", new TableInfo.Column("readChapterId", "TEXT", false, 0, null, 1));
        _columnsT_shelfs.put("readChapterName", new TableInfo.Column("readChapterName", "TEXT", false, 0, null, 1));
        _columnsT_shelfs.put("readChapterUrl", new TableInfo.Column("readChapterUrl", "TEXT", false, 0, null, 1));
        _columnsT_shelfs.put("latestChapterId", new TableInfo.Column("latestChapterId", "TEXT", false, 0, null, 1));
        _columnsT_shelfs.put("readFlag", new TableInfo.Column("readFlag", "INTEGER", true, 0, null, 1));
        _columnsT_shelfs.put("finished", new TableInfo.Column("finished", "INTEGER", true, 0, null, 1));
        _columnsT_shelfs.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysT_shelfs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesT_shelfs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoT_shelfs = new TableInfo("t_shelfs", _columnsT_shelfs, _foreignKeysT_shelfs, _indicesT_shelfs);
        final TableInfo _existingT_shelfs = TableInfo.read(_db, "t_shelfs");
        if (! _infoT_shelfs.equals(_existingT_shelfs)) {
          return new RoomOpenHelper.ValidationResult(false, "t_shelfs(com.milevia.db.FavBook).\n"
                  + " Expected:\n" + _infoT_shelfs + "\n"
                  + " Found:\n" + _existingT_shelfs);
        }
        // Twelve columns keyed by pushid. The limit and counter columns and both dates are
        // not-null integers.
        final HashMap<String, TableInfo.Column> _columnsT_pushdata = new HashMap<String, TableInfo.Column>(12);
        _columnsT_pushdata.put("pushid", new TableInfo.Column("pushid", "TEXT", true, 1, null, 1));
        _columnsT_pushdata.put("posId", new TableInfo.Column("posId", "INTEGER", true, 0, null, 1));
        _columnsT_pushdata.put("adCover", new TableInfo.Column("adCover", "TEXT", false, 0, null, 1));
        _columnsT_pushdata.put("adText", new TableInfo.Column("adText", "TEXT", false, 0, null, 1));
        _columnsT_pushdata.put("adOkText", new TableInfo.Column("adOkText", "TEXT", false, 0, null, 1));
        _columnsT_pushdata.put("showLimit", new TableInfo.Column("showLimit", "INTEGER", true, 0, null, 1));
        _columnsT_pushdata.put("clickLimit", new TableInfo.Column("clickLimit", "INTEGER", true, 0, null, 1));
        _columnsT_pushdata.put("startDate", new TableInfo.Column("startDate", "INTEGER", true, 0, null, 1));
        _columnsT_pushdata.put("endDate", new TableInfo.Column("endDate", "INTEGER", true, 0, null, 1));
        _columnsT_pushdata.put("dataUri", new TableInfo.Column("dataUri", "TEXT", false, 0, null, 1));
        _columnsT_pushdata.put("showedCnt", new TableInfo.Column("showedCnt", "INTEGER", true, 0, null, 1));
        _columnsT_pushdata.put("clickedCnt", new TableInfo.Column("clickedCnt", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysT_pushdata = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesT_pushdata = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoT_pushdata = new TableInfo("t_pushdata", _columnsT_pushdata, _foreignKeysT_pushdata, _indicesT_pushdata);
        final TableInfo _existingT_pushdata = TableInfo.read(_db, "t_pushdata");
        if (! _infoT_pushdata.equals(_existingT_pushdata)) {
          return new RoomOpenHelper.ValidationResult(false, "t_pushdata(com.milevia.db.PushDetailData).\n"
                  + " Expected:\n" + _infoT_pushdata + "\n"
                  + " Found:\n" + _existingT_pushdata);
        }
        // Key positions srcId=1 and rId=2 follow PRIMARY KEY(`srcId`, `rId`).
        final HashMap<String, TableInfo.Column> _columnsT_recommendbook = new HashMap<String, TableInfo.Column>(13);
        _columnsT_recommendbook.put("srcId", new TableInfo.Column("srcId", "TEXT", true, 1, null, 1));
        _columnsT_recommendbook.put("rId", new TableInfo.Column("rId", "TEXT", true, 2, null, 1));
        _columnsT_recommendbook.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsT_recommendbook.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, 1));
        _columnsT_recommendbook.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, 1));
        _columnsT_recommendbook.put("brief", new TableInfo.Column("brief", "TEXT", false, 0, null, 1));
        _columnsT_recommendbook.put("updateDate", new TableInfo.Column("updateDate", "INTEGER", true, 0, null, 1));
        _columnsT_recommendbook.put("finished", new TableInfo.Column("finished", "INTEGER", true, 0, null, 1));
        _columnsT_recommendbook.put("words", new TableInfo.Column("words", "INTEGER", true, 0, null, 1));
        _columnsT_recommendbook.put("cateName", new TableInfo.Column("cateName", "TEXT", false, 0, null, 1));
        _columnsT_recommendbook.put("lastedChapterName", new TableInfo.Column("lastedChapterName", "TEXT", false, 0, null, 1));
        _columnsT_recommendbook.put("style", new TableInfo.Column("style", "INTEGER", true, 0, null, 1));
        _columnsT_recommendbook.put("lastedChapterUrl", new TableInfo.Column("lastedChapterUrl", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysT_recommendbook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesT_recommendbook = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoT_recommendbook = new TableInfo("t_recommendbook", _columnsT_recommendbook, _foreignKeysT_recommendbook, _indicesT_recommendbook);
        final TableInfo _existingT_recommendbook = TableInfo.read(_db, "t_recommendbook");
        if (! _infoT_recommendbook.equals(_existingT_recommendbook)) {
          return new RoomOpenHelper.ValidationResult(false, "t_recommendbook(com.milevia.db.RecommendBook).\n"
                  + " Expected:\n" + _infoT_recommendbook + "\n"
                  + " Found:\n" + _existingT_recommendbook);
        }
        // Reached only when every table matched, so there is no message to report.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "91512805d6526d77f257f0a778239b41", "78f15a72692044ebaf9d0d9bec203dc7");
    // Registers the RoomOpenHelper as the open callback under the configured file name. Every
    // connection the factory opens then passes through the create, migrate, validate and open
    // steps above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the Room configuration picks the SQLite implementation. The file is not
    // opened here, only when a readable or writable database is first requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists the same eight tables that createAllTables makes. A table left out here would never
   * notify observers of changes to it.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no table is registered with shadow tables and no view is mapped to base
    // tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "t_user","t_downloadbook","t_bookmark","t_cachebook","t_bookhistory","t_shelfs","t_pushdata","t_recommendbook");
  }

  /**
   * Deletes every row from the eight tables but keeps their structure and the identity row in
   * room_master_table.
   */
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the deletes, checkpoint and VACUUM below may
    // block for a long time.
    super.assertNotMainThread();
    // Requesting the writable database opens the file if needed, which runs the create or migrate
    // steps above before any delete.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All eight deletes commit together, so a failure partway leaves every table as it was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `t_user`");
      _db.execSQL("DELETE FROM `t_downloadbook`");
      _db.execSQL("DELETE FROM `t_bookmark`");
      _db.execSQL("DELETE FROM `t_cachebook`");
      _db.execSQL("DELETE FROM `t_bookhistory`");
      _db.execSQL("DELETE FROM `t_shelfs`");
      _db.execSQL("DELETE FROM `t_pushdata`");
      _db.execSQL("DELETE FROM `t_recommendbook`");
      // Marks success only after the last delete. An exception skips this line, and endTransaction
      // then rolls the deletes back.
      super.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure alike, and so does the cleanup after it, whether or not the
      // deletes were kept.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log into the main file before VACUUM rebuilds it.
      // The returned cursor is closed at once because its rows are not needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller had an outer transaction open,
      // endTransaction above only ended the nested one, and compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation: the unlocked read is a fast path once the DAO exists. The second
   * null check inside the lock stops two threads that both saw null from building two DAOs, so
   * every later call returns the same instance.
   */
  @Override
  public BookDataDao bookDataDao() {
    if (_bookDataDao != null) {
      return _bookDataDao;
    } else {
      // Locks on the database object itself, the same lock every other DAO accessor uses, so
      // first-time creation of different DAOs is serialized too.
      synchronized(this) {
        if(_bookDataDao == null) {
          // The DAO receives this database, through which it runs its queries and transactions.
          _bookDataDao = new BookDataDao_Impl(this);
        }
        return _bookDataDao;
      }
    }
  }

  /**
   * Same once-only lazy creation as bookDataDao, cached in _bookMarkInfoDao.
   */
  @Override
  public BookMarkInfoDao bookmarkInfoDao() {
    if (_bookMarkInfoDao != null) {
      return _bookMarkInfoDao;
    } else {
      synchronized(this) {
        if(_bookMarkInfoDao == null) {
          _bookMarkInfoDao = new BookMarkInfoDao_Impl(this);
        }
        return _bookMarkInfoDao;
      }
    }
  }

  /**
   * Same once-only lazy creation, cached in _downloadBookDao.
   */
  @Override
  public DownloadBookDao downloadBookDao() {
    if (_downloadBookDao != null) {
      return _downloadBookDao;
    } else {
      synchronized(this) {
        if(_downloadBookDao == null) {
          _downloadBookDao = new DownloadBookDao_Impl(this);
        }
        return _downloadBookDao;
      }
    }
  }

  /**
   * Same once-only lazy creation, cached in _favBookDao.
   */
  @Override
  public FavBookDao favBookDao() {
    if (_favBookDao != null) {
      return _favBookDao;
    } else {
      synchronized(this) {
        if(_favBookDao == null) {
          _favBookDao = new FavBookDao_Impl(this);
        }
        return _favBookDao;
      }
    }
  }

  /**
   * Same once-only lazy creation, cached in _pushDetailDataDao.
   */
  @Override
  public PushDetailDataDao pushDetailDao() {
    if (_pushDetailDataDao != null) {
      return _pushDetailDataDao;
    } else {
      synchronized(this) {
        if(_pushDetailDataDao == null) {
          _pushDetailDataDao = new PushDetailDataDao_Impl(this);
        }
        return _pushDetailDataDao;
      }
    }
  }

  /**
   * Same once-only lazy creation, cached in _novelReadRecordDao.
   */
  @Override
  public NovelReadRecordDao readRecordDao() {
    if (_novelReadRecordDao != null) {
      return _novelReadRecordDao;
    } else {
      synchronized(this) {
        if(_novelReadRecordDao == null) {
          _novelReadRecordDao = new NovelReadRecordDao_Impl(this);
        }
        return _novelReadRecordDao;
      }
    }
  }

  /**
   * Same once-only lazy creation, cached in _recommendBookDao.
   */
  @Override
  public RecommendBookDao recommendBookDao() {
    if (_recommendBookDao != null) {
      return _recommendBookDao;
    } else {
      synchronized(this) {
        if(_recommendBookDao == null) {
          _recommendBookDao = new RecommendBookDao_Impl(this);
        }
        return _recommendBookDao;
      }
    }
  }

  /**
   * Same once-only lazy creation, cached in _appDBUserDao.
   */
  @Override
  public AppDBUserDao userDao() {
    if (_appDBUserDao != null) {
      return _appDBUserDao;
    } else {
      synchronized(this) {
        if(_appDBUserDao == null) {
          _appDBUserDao = new AppDBUserDao_Impl(this);
        }
        return _appDBUserDao;
      }
    }
  }
}
