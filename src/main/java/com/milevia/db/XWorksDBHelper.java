/*
 * Declares the app's Room database over eight entity tables and hands out one shared instance,
 * opened from the file named by DB_NAME at schema version 2. getInstance builds it lazily,
 * registers a migration from version 1 that adds a bookName column to t_bookmark, and lets queries
 * run on the calling thread. The other methods forward to the matching DAO, so callers get the
 * instance first and then use these wrappers; isFavBook and getShelfBookById take the user ID from
 * AccountSyncService instead of a parameter.
 */
package com.milevia.db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.milevia.db.dao.AppDBUserDao;
import com.milevia.db.dao.BookDataDao;
import com.milevia.db.dao.BookMarkInfoDao;
import com.milevia.db.dao.DownloadBookDao;
import com.milevia.db.dao.FavBookDao;
import com.milevia.db.dao.NovelReadRecordDao;
import com.milevia.db.dao.PushDetailDataDao;
import com.milevia.db.dao.RecommendBookDao;
import com.milevia.firebase.AccountSyncService;

import java.util.List;

@Database(entities = {AppDBUser.class, DownloadBook.class, BookMarkInfo.class, BookData.class,
        NovelReadRecord.class, FavBook.class, PushDetailData.class, RecommendBook.class}, version = 2)
public abstract class XWorksDBHelper extends RoomDatabase {
    // Volatile so a thread reading it outside the lock in getInstance sees a fully built database,
    // not a partly published reference.
    static volatile XWorksDBHelper instance = null ;
    public final static String DB_NAME = "fsreader3.db" ;

    public abstract AppDBUserDao userDao();
    public abstract DownloadBookDao downloadBookDao() ;
    public abstract BookMarkInfoDao bookmarkInfoDao() ;
    public abstract BookDataDao bookDataDao() ;
    public abstract NovelReadRecordDao readRecordDao() ;
    public abstract FavBookDao favBookDao() ;
    public abstract PushDetailDataDao pushDetailDao() ;
    public abstract RecommendBookDao recommendBookDao() ;

    static public XWorksDBHelper getInstance(Context context){
        // Double-checked locking: the outer check skips the lock once the database exists, and the
        // inner one stops two threads that both saw null from building two databases.
        if(instance == null){
            synchronized (XWorksDBHelper.class){
                if(instance == null){
                    // Only the first caller's context is used; later calls return the existing
                    // instance and ignore theirs.
                    RoomDatabase.Builder<XWorksDBHelper> builder = Room.databaseBuilder(context,
                            XWorksDBHelper.class, DB_NAME);
                    // Without this, Room throws when a query or insert is made on the main thread.
                    builder.allowMainThreadQueries() ;
                    // Runs only when an existing database file is at version 1; a fresh install is
                    // created at version 2 and skips it.
                    builder.addMigrations(new Migration(1,2) {
                        @Override
                        public void migrate(@NonNull SupportSQLiteDatabase database) {
                            // Any exception from the schema change is printed and not rethrown, so
                            // migrate returns normally either way.
                            try {
                                updateTable1_2(database);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    instance= builder.build();
                }
            }
        }
        return instance ;
    }

    // SQLite needs a default to add a NOT NULL column to existing rows, which the ALTER supplies;
    // the UPDATE then writes that same value into every row.
    private synchronized static void updateTable1_2(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE t_bookmark ADD `bookName` TEXT NOT NULL default ''");
        database.execSQL("UPDATE t_bookmark SET `bookName` = ''") ;
    }

    //-----bookData
    public BookData getBookDataById(String bookId){
        // BookDataDao.getBook matches the srcId column, not dbId (getBookByDBId does that), and
        // gives null when no row matches.
        return bookDataDao().getBook(bookId) ;
    }

    // The DAO uses the REPLACE conflict strategy, so a row with the same key is overwritten.
    public void createOrUpdateBookData(BookData bookData){
        bookDataDao().createOrUpdateBookData(bookData);
    }

    public void createOrUpdateBookDataBatch(List<BookData> bookData){
        bookDataDao().insertOrUpdateInBatch(bookData);
    }

    //认证数据
    public void createOrUpdateDBUser(AppDBUser data){
        // Insert-or-replace run in its own transaction, as AppDBUserDao_Impl shows.
        userDao().createOrUpdateDBUser(data);
    }

    public AppDBUser getAppUser(String userID){
        return userDao().getAppUser(userID);
    }

    //get FavBook Info
    public List<FavBook> getShelfBooksFrom(String userId, int from, int counts){
        return favBookDao().getShelfBooksFrom(userId,from,counts) ;
    }

    // Counts rows matching the signed-in user and this shelf book ID; any count above zero means
    // the book is on the shelf.
    public boolean isFavBook(String shelfBookId){
        int count = favBookDao().isFavBook(AccountSyncService.getCurrentUserID(), shelfBookId);
        return count > 0 ;
    }

    // Scoped to the current user like isFavBook, unlike the list queries here that take userId
    // from the caller.
    public FavBook getShelfBookById(String bookId){
        return favBookDao().getShelfBookById(AccountSyncService.getCurrentUserID(), bookId) ;
    }

    public void deleteFavBookByDBId(String dbId, String userId){
        favBookDao().deleteFavBookByDBId(dbId,userId) ;
    }

    //add favBook
    public void createOrUpdateFavBook(FavBook data){
        favBookDao().createOrUpdateFavBook(data);
    }

    public void insertOrUpdateFavBookBatch(List<FavBook> books){
        favBookDao().insertOrUpdateInBatch(books);
    }

    public List<FavBook> getAddFavBooks(String userId){
        return favBookDao().getAddFavBooks(userId) ;
    }

    public List<FavBook> getDeleteFavBooks(String userId){
        return favBookDao().getDeleteFavBooks(userId) ;
    }

    public void deleteFavBooks(List<FavBook> books){
        favBookDao().deleteFavBooks(books);
    }

    public List<FavBook> getAllShelfBooks(String userId){
        return favBookDao().getAllShelfBooks(userId) ;
    }

    //ReadrecordDao
    public NovelReadRecord getReadRecord(String userId, String bookId){
        return readRecordDao().getReadRecord(userId,bookId) ;
    }

    public List<NovelReadRecord> getReadRecordsByFrom(String userId, int from, int counts){
        return readRecordDao().getReadRecordsByFrom(userId, from, counts) ;
    }

    public List<BookMarkInfo> queryBookmarksByBookIdAndChapterId(String bookId, String chapterId){
        return bookmarkInfoDao().queryBookmarksByBookIdAndChapterId(bookId,chapterId) ;
    }

    public List<BookMarkInfo> queryBookmarksByBookId(String bookId){
        return bookmarkInfoDao().queryBookmarksByBookId(bookId) ;
    }

    public void createOrUpdateBookmark(BookMarkInfo bookmarkInfo){
        bookmarkInfoDao().createOrUpdateBookmark(bookmarkInfo);
    }

    public void deleteBookmark(BookMarkInfo info){
        bookmarkInfoDao().deleteBookmark(info);
    }

    public void deleteBookmarks(List<BookMarkInfo> bookmarkInfos){
        bookmarkInfoDao().deleteBookmarks(bookmarkInfos);
    }

    public void createOrUpdateReadRecord(NovelReadRecord readRecord){
        readRecordDao().createOrUpdateReadRecord(readRecord);
    }

    public void createOrUpdateReadRecords(List<NovelReadRecord> readRecords){
        readRecordDao().createOrUpdateReadRecords(readRecords);
    }

    public void deleteReadRecord(NovelReadRecord record){
        readRecordDao().deleteReadBookRecord(record);
    }

    public NovelReadRecord getLastestRecord(){
        return readRecordDao().getLastestRecord() ;
    }

    public void createOrUpdatePushData(PushDetailData pushDetailData){
        pushDetailDao().createOrUpdateBookData(pushDetailData);
    }

    //--DownloadBooks
    public List<DownloadBook> loadAllDowloadBooks(){
        return downloadBookDao().loadAllDownloadBooks() ;
    }

    // Only dbId (from bookId) and srcId are set, so every other field keeps what the no-argument
    // constructor gives it.
    public void insertOrUpdateDownloadBook(String bookId, String srcId){
       DownloadBook book = new DownloadBook() ;
       book.setDbId(bookId);
       book.setSrcId(srcId);
       downloadBookDao().createOrUpdateBaseBook(book);
    }

    public void deleteDownloadBook(String DBBookId){
        downloadBookDao().deleteDownloadBook(DBBookId);
    }
}
