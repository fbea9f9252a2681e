/*
 * Keeps the local bookshelf in step with remote book data, using one background
 * ShelfSyncWorkThread owned by a lazily created singleton. Instance() creates and loads the
 * service, which starts the thread; Destroy() stops the thread and drops the instance; syncBook()
 * replaces a dead thread before queueing work. doSyncShelfData, called from the thread's handler,
 * compares each shelf book's cached and remote BookData, stores changed records, clears the book's
 * cache directory and saves the changed favourites in one batch. Books whose primary remote load
 * fails get a second try through the third-party parsers listed in their cached data.
 */
package com.velsania.sync;

import com.aws.dao.S3ParserInfo;
import com.velsania.BookData404ErrorException;
import com.velsania.CacheBookManager;
import com.velsania.CacheHelper;
import com.velsania.parser.s3._3rdparser._3rdParser;
import com.velsania.parser.s3._3rdparser._3rdParserUtil;
import com.fenrivex.reader.XApp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import lib.common.bean.BookData;
import lib.common.bean.FavBook;
import lib.common.exception.FormatUnsupportedException;
import lib.common.exception.NetErrorResourceNotFoundException;
import lib.common.exception.NetErrorTimeoutException;
import lib.common.flyer.reader.AppDBHelper;

public class ShelfDataSyncService {

    /**
     * Volatile is needed for the double-checked locking below, so other threads never see a partly
     * constructed instance.
     */
    private static volatile ShelfDataSyncService mInstance = null;

    public static ShelfDataSyncService Instance() {

        // Double-checked locking: the outer test skips the lock once the instance exists, and
        // load(true) runs only on the creation path, starting the auto-sync thread.
        if (mInstance == null) synchronized (ShelfDataSyncService.class) {
            if (mInstance == null) mInstance = new ShelfDataSyncService();
            mInstance.load(true);
        }

        return mInstance;
    }

    public final static void Destroy() {

        ShelfDataSyncService I = mInstance;

        synchronized (ShelfDataSyncService.class) {
            // destroy() stops the work thread and clears isInited, so a later Instance() call
            // builds a fresh service with a new thread.
            if (I != null) I.destroy();
            mInstance = null;
        }
    }

    /**
     * Guards load() so the work thread is started once per instance until destroy() resets it.
     */
    private boolean isInited = false;

    private ShelfDataSyncService() {
    }

    /**
     *
     * @param autoSync true: 创建 work thread; false: 不创建
     */
    public final void load(boolean autoSync) {

        if (isInited) return;

        isInited = true;

        if (autoSync) {

            // Any previous thread is asked to stop before it is replaced, so two sync threads do
            // not run side by side.
            if (workThread != null) workThread.stopWork();
            workThread = null;

            workThread = new ShelfSyncWorkThread();
            workThread.startWork();
        }
    }

    private void destroy() {
        if (workThread != null) workThread.stopWork();
        isInited = false;
        workThread = null;
    }

    ShelfSyncWorkThread workThread;

    public void syncBook(String bookId, String sourceName) {

        // A thread that was never created or has quit, for example after stopWork, is replaced;
        // the new thread also schedules its own periodic auto-sync.
        if (workThread == null || !workThread.isAlive()) {

            workThread = null;
            workThread = new ShelfSyncWorkThread();
            workThread.startWork();
        }

        // The thread posts the request with a two-minute delay and, when handled, runs
        // doSyncShelfData over the whole shelf.
        if (workThread != null)
            workThread.doSyncShelfBook(bookId, sourceName);
    }


    public void doSyncShelfData() {

        List<FavBook> favBooks = new ArrayList<>();
        favBooks.addAll(AppDBHelper.getHelper(XApp.getInstance()).loadAllFavBooks());
        // An empty shelf ends the run with nothing written.
        if (favBooks.isEmpty()) return;

        List<FavBook> books = new LinkedList<>();

        // Finished books and books already flagged as updated are skipped, so only ongoing books
        // without a pending update notice are checked.
        for (FavBook book : favBooks) {
            if (book.isFinished()) continue;
            if (book.isUpdateFlag()) continue;
            books.add(book);
        }

        List<FavBook> modifiedBooks = new ArrayList<>();
        List<FavBook> failedBooks = new ArrayList<>();
        while (!books.isEmpty()) {

            // Books are taken from the head of the list, so the list is empty once this loop ends.
            FavBook favBook = books.remove(0);
            BookData cache = CacheBookManager.loadCacheBookData(favBook.getBookId());
            BookData server = null;
            try {
                // A timeout or 404 leaves server null; if a cached copy exists, that routes the
                // book to the parser fallback below.
                server = CacheBookManager.loadBookData(favBook.getBookId());
            } catch (NetErrorTimeoutException e) {
                e.printStackTrace();
            } catch (BookData404ErrorException e1) {
                e1.printStackTrace();
            }

            // With no cached copy there is nothing to compare, so the remote data is stored and
            // the update flag cleared; if the remote load also failed, the book is left alone for
            // this run.
            if (cache == null) {// new add book
                if (server != null) {
                    favBook.setServerUpdateDate(server.getAuthor_write_time());
                    favBook.setCategory(server.getCategory());
                    favBook.setFinished(server.isFinished());
                    favBook.setLastChapterName(server.getLastChapterName());
                    favBook.setUpdateFlag(false);
                    AppDBHelper.getHelper(XApp.getInstance()).createOrUpdateBookData(server);
                    CacheHelper.clearDirCache(favBook.getBookId());
                    modifiedBooks.add(favBook);
                }
            } else if (server != null) {
                // An update is detected only when the remote author write time is non-null and
                // differs from the cached one; equal times leave the book untouched.
                if (server.getAuthor_write_time() != null && !server.getAuthor_write_time().equals(cache.getAuthor_write_time())) {// 更新了
                    favBook.setServerUpdateDate(server.getAuthor_write_time());
                    favBook.setCategory(server.getCategory());
                    favBook.setFinished(server.isFinished());
                    favBook.setLastChapterName(server.getLastChapterName());
                    favBook.setUpdateFlag(true);
                    AppDBHelper.getHelper(XApp.getInstance()).createOrUpdateBookData(server);
                    modifiedBooks.add(favBook);
                    CacheHelper.clearDirCache(favBook.getBookId());
                }
            } else {
                // A cached copy exists but the remote load failed, so the book is kept for the
                // parser fallback.
                failedBooks.add(favBook);
            }
        }

        // The list now holds only the books whose primary remote load failed while a cache
        // existed.
        books.addAll(failedBooks);
        books.removeAll(modifiedBooks);
        for (FavBook favBook : books) {
            BookData cache = CacheBookManager.loadCacheBookData(favBook.getBookId());
            if (cache == null) continue;

            BookData server = null;

            // Parsers are tried in the cached parser_info order; the first that returns data wins,
            // while a null parser or any of the three caught failures moves on to the next.
            for (S3ParserInfo parserInfo : cache.getParser_info()) {
                _3rdParser parser = _3rdParserUtil.getParser(cache.getBookId(), parserInfo);
                if (parser == null) continue;
                try {
                    server = parser.parseBookData();
                } catch (NetErrorResourceNotFoundException e) {
                    e.printStackTrace();
                } catch (FormatUnsupportedException e) {
                    e.printStackTrace();
                } catch (NetErrorTimeoutException e) {
                    e.printStackTrace();
                }
                if (server != null) break;
            }

            if (server != null) {
                // Same change test as the first pass: a non-null remote write time that differs
                // from the cached one.
                if (server.getAuthor_write_time() != null && !server.getAuthor_write_time().equals(cache.getAuthor_write_time())) {// 更新了
                    favBook.setServerUpdateDate(server.getAuthor_write_time());
                    favBook.setCategory(server.getCategory());
                    favBook.setFinished(server.isFinished());
                    favBook.setLastChapterName(server.getLastChapterName());
                    favBook.setUpdateFlag(true);
                    AppDBHelper.getHelper(XApp.getInstance()).createOrUpdateBookData(server);
                    modifiedBooks.add(favBook);
                    CacheHelper.clearDirCache(favBook.getBookId());
                }
            }
        }

        // Favourites are saved in one batch after all book data has been written, and only if
        // something changed.
        if (!modifiedBooks.isEmpty()) {
            AppDBHelper.getHelper(XApp.getInstance()).createOrUpdateFavBook(modifiedBooks);
        }
    }

}
