/*
 * Loads a book's metadata for the detail, download and read paths. It prefers the locally stored
 * record and fetches a fresh one from the server when the cached record is absent or fails
 * validation, or when an unfinished book's last sync is too old. Each loader follows the same
 * steps: read the cache, validate with BookContentFetcherCollection, fetch from the server if
 * needed, stamp the sync time in seconds and write the record back. Each throws
 * BookOffLineException when the server copy is missing or invalid. The loaders differ only in
 * their staleness window: two days for detail, four hours for download and twelve hours for read.
 */
package com.app.base.content;

import com.app.base.exception.AWSClientException;
import com.app.base.exception.AWSInitException;
import com.app.base.exception.BookOffLineException;
import com.app.base.exception.BookParamErrorException;
import com.app.base.exception.FormatUnsupportedException;
import com.app.base.exception.NetErrorResourceNotFoundException;
import com.app.base.exception.NetErrorTimeoutException;
import com.aws.dao.BookDataDao;
import com.aws.ddb.DDBUtil;
import com.milevia.db.BookData;
import com.milevia.ui.XApp;

public class BookUtil {
    /**
     * Returns true whenever a content fetcher exists for the book's source id, and otherwise
     * throws FormatUnsupportedException carrying that source's book type, so a caller only ever
     * sees true or an exception.
     */
    public static boolean getBookDirFrom3RdWebSite(BookData book) throws FormatUnsupportedException, BookParamErrorException, BookOffLineException, NetErrorTimeoutException {
        if (BookContentFetcherCollection.getContentFetcher(book.getSrcId()) == null) {
            throw new FormatUnsupportedException(BookContentFetcherCollection.getBookType(book.getSrcId()));
        }
        return true;
    }

    /**
     * Reads the locally stored record through the app-wide database helper; the loaders treat a
     * null result as a cache miss.
     */
    private static BookData getBookFromCache(String localBookId) {
        return XApp.getInstance().getDBHelper().getBookDataById(localBookId);
    }

    /**
     * An AWSClientException from DDBUtil is printed and rethrown as AWSInitException, so callers
     * handle a single exception type for client failures, while the other declared exceptions pass
     * through unchanged.
     */
    public static BookDataDao getBookFromDDB(String localBookId) throws NetErrorTimeoutException, AWSInitException, NetErrorResourceNotFoundException {
        BookDataDao ddb = null;
        try {
            ddb = DDBUtil.loadBookData(localBookId);
        } catch (AWSClientException e) {
            e.printStackTrace();
            throw new AWSInitException();
        }
        return ddb;
    }
    public static BookData loadBookForDetail(String localBookId) throws NetErrorTimeoutException, BookParamErrorException, FormatUnsupportedException, BookOffLineException {
        BookData localBook = getBookFromCache(localBookId);
        //未完本的书，缓存2天后过期
        long timeZone = System.currentTimeMillis() / 1000;
        // A missing or invalid cached record always goes to the server, whether or not the book is
        // finished.
        if (localBook == null || !BookContentFetcherCollection.checkBookMetaValided(localBook)) {
            localBook = BookContentFetcherCollection.getServerBook(localBookId);
            if (localBook == null || !BookContentFetcherCollection.checkBookMetaValided(localBook))
                throw new BookOffLineException(localBookId);
            // Stamping and persisting the fresh copy lets the next call serve it from cache until
            // it goes stale again.
            localBook.setLastSyncTime(timeZone);
            XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(localBook);
        } else {
            // Finished books found in cache are never refreshed here. For an unfinished one the
            // window is 172800 seconds and the test uses >=, so a record synced at 1000 is
            // refetched from 173800 on.
            if (!localBook.isFinished() && timeZone - localBook.getLastSyncTime() >= 2 * 24 * 60 * 60) {
                //目录过期，更新
                localBook = BookContentFetcherCollection.getServerBook(localBookId);
                if (localBook == null || !BookContentFetcherCollection.checkBookMetaValided(localBook))
                    throw new BookOffLineException(localBookId);
                localBook.setLastSyncTime(timeZone);
                XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(localBook);
            }
        }
        return localBook;
    }

    public static BookData loadBookForDownload(String localBookId,String bookName) throws BookOffLineException, NetErrorTimeoutException, AWSInitException, BookParamErrorException, FormatUnsupportedException {
        BookData localBook = getBookFromCache(localBookId);
        long timeZone = System.currentTimeMillis() / 1000;
        if (localBook == null || !BookContentFetcherCollection.checkBookMetaValided(localBook) ) {
            localBook = BookContentFetcherCollection.getServerBook(localBookId);
            if (localBook == null || !BookContentFetcherCollection.checkBookMetaValided(localBook))
            throw new BookOffLineException(localBookId);
             localBook.setLastSyncTime(timeZone);
             XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(localBook);
        } else {
            // The download path uses a strict > against 14400 seconds, so a record synced at 1000
            // is refetched only from 15401 on.
            if (!localBook.isFinished() && timeZone - localBook.getLastSyncTime() > 4 * 60 * 60) {
                //目录过期4小时，更新
                localBook = BookContentFetcherCollection.getServerBook(localBookId);
                if (localBook == null || !BookContentFetcherCollection.checkBookMetaValided(localBook))
                    throw new BookOffLineException(localBookId);
                localBook.setLastSyncTime(timeZone);
                XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(localBook);
            }
        }
        return localBook;
    }

    public static BookData loadBookForRead(String localBookId) throws BookParamErrorException, FormatUnsupportedException, BookOffLineException, NetErrorTimeoutException {
        BookData localBook = getBookFromCache(localBookId);
        long timeZone = System.currentTimeMillis() / 1000;
        if (localBook == null || !BookContentFetcherCollection.checkBookMetaValided(localBook)) {
            localBook = BookContentFetcherCollection.getServerBook(localBookId);
            if (localBook == null || !BookContentFetcherCollection.checkBookMetaValided(localBook))
                throw new BookOffLineException(localBookId);
            localBook.setLastSyncTime(timeZone);
            XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(localBook);
        } else {
            // The read path uses a 43200-second window with a strict >, which lies between the
            // download and detail windows.
            if (!localBook.isFinished() && timeZone - localBook.getLastSyncTime() > 12 * 60 * 60) {
                //目录过期，更新
                localBook = BookContentFetcherCollection.getServerBook(localBookId);
                if (localBook == null || !BookContentFetcherCollection.checkBookMetaValided(localBook))
                    throw new BookOffLineException(localBookId);
                localBook.setLastSyncTime(timeZone);
                XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(localBook);
            }
        }
        return localBook;
    }
}
